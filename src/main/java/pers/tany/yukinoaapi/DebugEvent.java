/*
 * Reports details of whatever a player in debug mode interacts with, sending the same lines both
 * to that player and to the server console. Clicking air shows the held item, clicking a block
 * shows the block and its tile-entity NBT, right-clicking an entity shows the entity, and clicking
 * an inventory slot shows the click and slot indices. Each handler first checks the player's name
 * against DebugCommands.debug, so everyone else keeps normal behaviour. Only the item and block
 * handlers cancel their event; entity and inventory interactions still go ahead after being
 * reported.
 */
package pers.tany.yukinoaapi;

import de.tr7zw.nbtapi.NBTEntity;
import de.tr7zw.nbtapi.NBTTileEntity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

import pers.tany.yukinoaapi.command.DebugCommands;
import pers.tany.yukinoaapi.interfacepart.enchantment.IEnchantment;
import pers.tany.yukinoaapi.interfacepart.entity.IEntity;
import pers.tany.yukinoaapi.interfacepart.item.IItem;
import pers.tany.yukinoaapi.interfacepart.other.IDouble;

public class DebugEvent implements Listener {
    /**
     * 与物品和方块简单交互
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent evt) {
        Player player = evt.getPlayer();
        // Membership is by player name, so the debug set has to hold names, not UUIDs or Player
        // objects.
        if (!DebugCommands.debug.contains(player.getName())) {
            return;
        }
        // Only air clicks inspect the held item; block clicks skip this branch and reach the block
        // branch below, even when an item is held.
        if (evt.getAction().equals(Action.LEFT_CLICK_AIR) || evt.getAction().equals(Action.RIGHT_CLICK_AIR)) {
            ItemStack itemStack = evt.getItem();
            // Returns without cancelling, so an empty-handed air click proceeds as usual.
            if (IItem.isEmpty(itemStack)) {
                return;
            }
            player.sendMessage("§a物品名称： §f" + IItem.getName(itemStack));
            player.sendMessage("§a物品Type： §f" + itemStack.getType().toString());
            player.sendMessage("§a物品子ID： §f" + itemStack.getDurability());
            player.sendMessage("§a物品最大堆叠数： §f" + itemStack.getMaxStackSize());
            // getEnchantments maps each enchantment to its level; the header is printed only when
            // that map is non-empty.
            if (itemStack.getEnchantments().size() > 0) {
                player.sendMessage("§a物品附魔：");
                for (Enchantment enchantment : itemStack.getEnchantments().keySet()) {
                    player.sendMessage(" §f- " + IEnchantment.getName(enchantment) + " " + itemStack.getEnchantments().get(enchantment) + "级");
                }
            }
            player.sendMessage("§a物品NBT： §f" + IItem.getItemNBT(itemStack));
            Bukkit.getConsoleSender().sendMessage("§a物品Name： §f" + IItem.getName(itemStack));
            Bukkit.getConsoleSender().sendMessage("§a物品Type： §f" + itemStack.getType().toString());
            Bukkit.getConsoleSender().sendMessage("§a物品子ID： §f" + itemStack.getDurability());
            Bukkit.getConsoleSender().sendMessage("§a物品最大堆叠数： §f" + itemStack.getMaxStackSize());
            if (itemStack.getEnchantments().size() > 0) {
                Bukkit.getConsoleSender().sendMessage("§a物品附魔：");
                for (Enchantment enchantment : itemStack.getEnchantments().keySet()) {
                    Bukkit.getConsoleSender().sendMessage(" §f- " + IEnchantment.getName(enchantment) + " " + itemStack.getEnchantments().get(enchantment) + "级");
                }
            }
            Bukkit.getConsoleSender().sendMessage("§a物品NBT： §f" + IItem.getItemNBT(itemStack));
            // Cancelling stops the held item's normal use, so inspecting a consumable or usable
            // item does not also trigger it.
            evt.setCancelled(true);
            return;
        }
        if (evt.getAction().equals(Action.LEFT_CLICK_BLOCK) || evt.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
            Block block = evt.getClickedBlock();
            // Cancelled before anything is printed, so the click neither breaks nor uses the
            // block, even if a later step throws.
            evt.setCancelled(true);
            player.sendMessage("§a方块Type： §f" + block.getType().toString());
            player.sendMessage("§a方块Data： §f" + block.getData());
            player.sendMessage("§a方块所在群系： §f" + block.getBiome().toString());
            Bukkit.getConsoleSender().sendMessage("§a方块Type： §f" + block.getType().toString());
            Bukkit.getConsoleSender().sendMessage("§a方块Data： §f" + block.getData());
            Bukkit.getConsoleSender().sendMessage("§a方块所在群系： §f" + block.getBiome().toString());

            // Any exception while reading the block's NBT is reported as 无 (none) rather than
            // escaping the handler; the state is fetched and wrapped separately for the player and
            // the console.
            try {
                player.sendMessage("§a方块NBT： §f" + new NBTTileEntity(block.getState()).toString());
                Bukkit.getConsoleSender().sendMessage("§a方块NBT： §f" + new NBTTileEntity(block.getState()).toString());
            } catch (Exception e) {
                player.sendMessage("§a方块NBT： §f无");
                Bukkit.getConsoleSender().sendMessage("§a方块NBT： §f无");
            }

            // Other actions, such as PHYSICAL, match neither branch and do nothing.
            return;
        }

    }

    /**
     * 与实体简单交互
     */
    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent evt) {
        Player player = evt.getPlayer();
        if (!DebugCommands.debug.contains(player.getName())) {
            return;
        }

        // Bukkit's getDirection turns the location's yaw and pitch into a unit vector, so the
        // vector line shows where the entity faces, not its velocity.
        Entity entity = evt.getRightClicked();
        Location location = entity.getLocation();
        Vector vector = location.getDirection();
        player.sendMessage("§a实体名称： §f" + IEntity.getName(entity));
        player.sendMessage("§a实体储存名： §f" + IEntity.getSaveName(entity));
        player.sendMessage("§a实体Type： §f" + entity.getType().toString());
        player.sendMessage("§a实体UUID： §f" + entity.getUniqueId().toString());
        // Coordinates, yaw and pitch each pass through IDouble.shortenDouble with 2 before
        // printing; the world name comes first, separated by " : ".
        player.sendMessage("§a实体坐标： §f" + location.getWorld().getName() + " : " + IDouble.shortenDouble(location.getX(), 2) + " " + IDouble.shortenDouble(location.getY(), 2) + " " + IDouble.shortenDouble(location.getZ(), 2) + " " + IDouble.shortenDouble(location.getYaw(), 2) + " " + IDouble.shortenDouble(location.getPitch(), 2));
        player.sendMessage("§a实体向量： §f" + IDouble.shortenDouble(vector.getX(), 2) + " " + IDouble.shortenDouble(vector.getY(), 2) + " " + IDouble.shortenDouble(vector.getZ(), 2));
        // A new NBTEntity wrapper is built for each recipient; this event is not cancelled, so the
        // entity's own interaction still runs.
        player.sendMessage("§a实体NBT： §f" + new NBTEntity(entity).toString());
        Bukkit.getConsoleSender().sendMessage("§a实体名称： §f" + IEntity.getName(entity));
        Bukkit.getConsoleSender().sendMessage("§a实体储存名： §f" + IEntity.getSaveName(entity));
        Bukkit.getConsoleSender().sendMessage("§a实体Type： §f" + entity.getType().toString());
        Bukkit.getConsoleSender().sendMessage("§a实体UUID： §f" + entity.getUniqueId().toString());
        Bukkit.getConsoleSender().sendMessage("§a实体坐标： §f" + location.getWorld().getName() + " : " + IDouble.shortenDouble(location.getX(), 2) + " " + IDouble.shortenDouble(location.getY(), 2) + " " + IDouble.shortenDouble(location.getZ(), 2) + " " + IDouble.shortenDouble(location.getYaw(), 2) + " " + IDouble.shortenDouble(location.getPitch(), 2));
        Bukkit.getConsoleSender().sendMessage("§a实体向量： §f" + IDouble.shortenDouble(vector.getX(), 2) + " " + IDouble.shortenDouble(vector.getY(), 2) + " " + IDouble.shortenDouble(vector.getZ(), 2));
        Bukkit.getConsoleSender().sendMessage("§a实体NBT： §f" + new NBTEntity(entity).toString());
    }

    /**
     * 点击物品
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent evt) {
        // Raw slot -999 is Bukkit's value for a click outside the window; getClickedInventory has
        // no inventory there, so the lines below would fail without this return.
        if (evt.getRawSlot() == -999) {
            return;
        }
        // getWhoClicked returns a HumanEntity, which is not always a Player, so the cast below
        // needs this check.
        if (!(evt.getWhoClicked() instanceof Player)) {
            return;
        }
        Player player = (Player) evt.getWhoClicked();
        if (!DebugCommands.debug.contains(player.getName())) {
            return;
        }

        player.sendMessage("§a本次点击类型： §f" + evt.getClick().toString());
        player.sendMessage("§a物品栏标题： §f" + evt.getView().getTitle());
        player.sendMessage("§a物品栏Type： §f" + evt.getClickedInventory().getType().toString());
        player.sendMessage("§a物品栏大小： §f" + evt.getClickedInventory().getSize());
        // getSlot indexes the clicked inventory, while getRawSlot indexes the whole view: in a
        // 27-slot chest view, raw slot 27 is the player's inventory slot 9.
        player.sendMessage("§a物品栏格子坐标： §f" + evt.getSlot());
        player.sendMessage("§a视图格子坐标： §f" + evt.getRawSlot());
        Bukkit.getConsoleSender().sendMessage("§a本次点击类型： §f" + evt.getClick().toString());
        Bukkit.getConsoleSender().sendMessage("§a物品栏标题： §f" + evt.getView().getTitle());
        Bukkit.getConsoleSender().sendMessage("§a物品栏Type： §f" + evt.getClickedInventory().getType().toString());
        Bukkit.getConsoleSender().sendMessage("§a物品栏大小： §f" + evt.getClickedInventory().getSize());
        Bukkit.getConsoleSender().sendMessage("§a物品栏格子坐标： §f" + evt.getSlot());
        Bukkit.getConsoleSender().sendMessage("§a视图格子坐标： §f" + evt.getRawSlot());
    }
}
