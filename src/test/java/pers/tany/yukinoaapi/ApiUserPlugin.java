/*
 * A command handler that turns the first argument of /apiuser into calls on the hologram, chat,
 * action-bar or Vault economy API and reports the result to the sender, so that tests can read it
 * on the console. onEnable must bind the executor first, and the command must be declared in the
 * plugin's descriptor, or getCommand gives null. Every branch uses the world named "world", and
 * all hologram branches use the id "api", so create has to run before move, find and delete.
 */
package pers.tany.yukinoaapi;

import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import net.milkbowl.vault.economy.Economy;

import pers.tany.yukinoaapi.hologram.HologramManager;
import pers.tany.yukinoaapi.hologram.HologramStyle;
import pers.tany.yukinoaapi.hologram.IHologram;
import pers.tany.yukinoaapi.hologram.RainbowText;
import pers.tany.yukinoaapi.interfacepart.item.IItem;
import pers.tany.yukinoaapi.interfacepart.jsonText.IBungee;
import pers.tany.yukinoaapi.interfacepart.player.IMessage;
import pers.tany.yukinoaapi.realizationpart.builder.ItemBuilder;
import pers.tany.yukinoaapi.realizationpart.VaultUtil;

/**
 * Another plug-in that uses the API: /apiuser runs one call and tells what it gave. StandInServerProcess packs it
 * into its own jar with depend: [YukiNoaAPI].
 */
public class ApiUserPlugin extends JavaPlugin implements CommandExecutor {

    @Override
    public void onEnable() {
        getCommand("apiuser").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        HologramManager holograms = HologramManager.getInstance();
        World world = Bukkit.getWorld("world");
        // Any first word other than the five named cases falls through to the money branch.
        switch (args[0]) {
            case "create" -> {
                IHologram hologram = holograms.createHologram("api", new Location(world, 3.5, 70, 3.5), "&aFirst");
                hologram.appendLine("&uRainbow");
                hologram.appendLine("&bThird");
                // HologramApiIT later sees this on the entity as scale 2.0, a FIXED billboard, an
                // ARGB 0x80FF0000 background and shadowed text.
                hologram.setStyle(new HologramStyle(2.0, HologramStyle.BILLBOARD_FIXED, 90f, "#80FF0000", true));
                RainbowText rainbow = new RainbowText();
                // The same text is coloured before and after one tick to show that the colours
                // move; the test expects &ca&6b &ec, then &ba&9b &dc, with the space left
                // uncoloured.
                String first = rainbow.applyRainbow("&uab c");
                rainbow.tick();
                // § is turned back into & so that the console line can be matched as plain text.
                sender.sendMessage("created " + hologram.getLines() + " from " + hologram.getSource() + ", rainbow "
                        + first.replace('§', '&') + " then " + rainbow.applyRainbow("&uab c").replace('§', '&'));
            }
            // The boolean from moveHologram is reported unchanged, as "moved true" or "moved
            // false".
            case "move" -> sender.sendMessage("moved " + holograms.moveHologram("api", new Location(world, 40.5, 70, 40.5)));
            // Lists the ids of holograms whose source is "plugin", which is the source the create
            // branch's hologram reports.
            case "find" -> sender.sendMessage("by plugin: " + holograms.getHologramsBySource("plugin").stream()
                    .map(IHologram::getId).collect(Collectors.joining(",")));
            case "delete" -> {
                holograms.deleteHologram("api");
                // The test reads "deleted true" only when a lookup by the same id gives null
                // afterwards.
                sender.sendMessage("deleted " + (holograms.getHologram("api") == null));
            }
            // chat command|part|item|bar NAME|all [SECONDS]
            case "chat" -> {
                // The word "all" gives a null player, and ChatIT sees such a message reach both
                // Alex and Bob.
                Player to = args[2].equals("all") ? null : Bukkit.getPlayerExact(args[2]);
                switch (args[1]) {
                    case "command" -> IBungee.sendCommandMessage(to, "&aClick me", "&7runs /spawn", "/spawn", true);
                    case "part" -> IBungee.sendPartUrlMessage(to, "Visit our site today", "site", "&bsite", "&7opens it",
                            "https://example.org");
                    case "item" -> IBungee.sendItemNBTMessage(to, "&eLook at this",
                            IItem.getItemNBT(new ItemBuilder(Material.DIAMOND_SWORD).setDisplayName("&bBlade").getItemStack()));
                    // Any second word other than command, part or item sends an action bar;
                    // args[3] is the count that ChatIT expects to see as three sends when it is 3.
                    default -> IMessage.sendActionBar(to, "&cHot", Integer.parseInt(args[3]));
                }
            }
            // money NAME deposit|withdraw|has AMOUNT
            default -> {
                // The amount is parsed before the switch because all three operations use it.
                double amount = Double.parseDouble(args[3]);
                Economy economy = VaultUtil.getEconomy();
                OfflinePlayer player = Bukkit.getOfflinePlayer(args[1]);
                String done = switch (args[2]) {
                    case "deposit" -> String.valueOf(economy.depositPlayer(player, amount).transactionSuccess());
                    case "withdraw" -> String.valueOf(economy.withdrawPlayer(player, amount).transactionSuccess());
                    // "has" checks through VaultUtil by player name rather than through the
                    // OfflinePlayer.
                    default -> String.valueOf(VaultUtil.hasMoney(args[1], amount));
                };
                // The balance shows "none" when VaultUtil gives no economy.
                sender.sendMessage(args[2] + " " + done + ", balance " + (economy == null ? "none" : economy.getBalance(player)));
            }
        }
        // Always returns true, so Bukkit never prints the command's usage text.
        return true;
    }
}
