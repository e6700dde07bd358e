/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * The console: it may do everything, and what it is sent is printed on standard output without colour codes.
 * It also types the verbs that act for in-memory players and on the world; the README lists them.
 */
final class StandInConsole implements ConsoleCommandSender {
    /** The food points of what can be eaten. */
    private static final Map<Material, Integer> FOOD = Map.of(Material.APPLE, 4, Material.BREAD, 5, Material.COOKED_BEEF, 8,
            Material.GOLDEN_APPLE, 4, Material.CARROT, 3);
    private static final Map<String, String> USAGES = Map.ofEntries(
            Map.entry("join", "join NAME"), Map.entry("quit", "quit NAME"), Map.entry("op", "op NAME"),
            Map.entry("deop", "deop NAME"), Map.entry("as", "as NAME /command [args] | as NAME chat text"),
            Map.entry("tab", "tab NAME line"), Map.entry("eat", "eat NAME"),
            Map.entry("setblock", "setblock X Y Z MATERIAL"), Map.entry("spawn", "spawn TYPE X Y Z"),
            Map.entry("give", "give NAME MATERIAL [AMOUNT]"),
            Map.entry("interact", "interact NAME air [left] | block X Y Z [left] | entity UUID [left]"),
            Map.entry("click", "click NAME SLOT"), Map.entry("tp", "tp NAME X Y Z"),
            Map.entry("chunk", "chunk load|unload X Z"), Map.entry("entities", "entities"));

    @Override
    public void sendMessage(String message) {
        StandInServer.print(ChatColor.stripColor(message));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Every permission is granted, even one whose default is false; a server's console is an
        // operator and, unless that permission is set for it, does not get one whose default is
        // false.
        return true;
    }

    /** Runs the line when it is one of the verbs; false when it is not, so that it is run as a command. */
    boolean runVerb(StandInServer server, String line) {
        String[] words = line.split(" ");
        String verb = words[0].toLowerCase();
        if (!USAGES.containsKey(verb)) {
            return false;
        }
        try {
            if (!run(server, verb, words, line)) {
                sendMessage("Usage: " + USAGES.get(verb));
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            // a word missing, or not a number, material or entity type
            sendMessage("Usage: " + USAGES.get(verb));
        }
        return true;
    }

    /** False when the words do not fit the verb. */
    private boolean run(StandInServer server, String verb, String[] words, String line) {
        if (verb.equals("entities")) {
            server.getWorlds().forEach(each -> ((StandInWorld) each).getEntities()
                    .forEach(entity -> sendMessage(((StandInEntity) entity).describe())));
            return true;
        }
        String name = words[1];
        World world = server.getWorlds().get(0);
        switch (verb) {
            case "join" -> {
                if (server.join(name) == null) {
                    sendMessage(name + " is online already.");
                }
            }
            case "op", "deop" -> {
                server.getOfflinePlayer(name).setOp(verb.equals("op"));
                sendMessage(verb.equals("op") ? "Made " + name + " a server operator" : "Made " + name + " no longer a server operator");
            }
            case "setblock" -> {
                Material type = Material.valueOf(words[4].toUpperCase());
                world.getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])).setType(type);
                sendMessage("Set the block at " + words[1] + " " + words[2] + " " + words[3] + " to " + type);
            }
            case "chunk" -> {
                int x = Integer.parseInt(words[2]);
                int z = Integer.parseInt(words[3]);
                if (name.equals("load")) {
                    boolean loaded = world.isChunkLoaded(x, z);
                    world.getChunkAt(x, z);
                    sendMessage(loaded ? "Chunk " + x + " " + z + " is loaded already." : "Loaded chunk " + x + " " + z);
                } else if (name.equals("unload")) {
                    sendMessage(((StandInWorld) world).unloadChunk(x, z) ? "Unloaded chunk " + x + " " + z
                            : "Chunk " + x + " " + z + " is not loaded.");
                } else {
                    return false;
                }
            }
            case "spawn" -> {
                Entity entity = world.spawnEntity(new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4])), EntityType.valueOf(name.toUpperCase()));
                sendMessage("Spawned " + entity.getType() + " " + entity.getUniqueId());
            }
            default -> {
                Player player = server.getPlayerExact(name);
                if (player == null) {
                    sendMessage("No player named " + name + " is online.");
                    return true;
                }
                return runAsPlayer(server, player, verb, words, line);
            }
        }
        return true;
    }

    private boolean runAsPlayer(StandInServer server, Player player, String verb, String[] words, String line) {
        switch (verb) {
            case "quit" -> server.quit(player);
            case "tab" -> {
                String typed = line.split(" ", 3)[2];
                List<String> completions = server.tabComplete(player, typed);
                StandInServer.print("[tab " + player.getName() + "] " + (completions.isEmpty() ? "(none)" : String.join(", ", completions)));
            }
            case "as" -> {
                String typed = line.split(" ", 3)[2];
                if (!typed.startsWith("/")) {
                    chat(server, player, typed);
                } else if (!fire(server, new PlayerCommandPreprocessEvent(player, typed), player)) {
                    server.getLogger().info(player.getName() + " issued server command: " + typed);
                    // The line as typed is run, not event.getMessage(); a server runs the message
                    // as the listeners left it, so a listener that rewrites the command has no
                    // effect here.
                    server.dispatchCommand(player, typed.substring(1));
                }
            }
            case "tp" -> {
                player.teleport(new Location(player.getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4])));
                sendMessage("Teleported " + player.getName() + " to " + words[2] + " " + words[3] + " " + words[4]);
            }
            case "give" -> {
                ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase()), words.length > 3 ? Integer.parseInt(words[3]) : 1);
                // The stack replaces what the player holds, unlike the give command of a server,
                // which adds the items to the inventory.
                player.getInventory().setItemInHand(item);
                sendMessage("Gave " + item.getAmount() + " " + item.getType() + " to " + player.getName());
            }
            case "interact" -> {
                return interact(server, player, words);
            }
            case "eat" -> eat(server, player);
            case "click" -> {
                int rawSlot = Integer.parseInt(words[2]);
                InventoryView view = player.getOpenInventory();
                if (rawSlot != InventoryView.OUTSIDE && (rawSlot < 0 || rawSlot >= view.getTopInventory().getSize() + player.getInventory().getSize())) {
                    return false;
                }
                // Only the event is fired and no item moves; a server carries out a click that no
                // listener cancelled.
                fire(server, new InventoryClickEvent(view, rawSlot, ClickType.LEFT), player);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A click in the air or on a block with the held item, or a right click on an entity. */
    private boolean interact(StandInServer server, Player player, String[] words) {
        ItemStack hand = player.getItemInHand().getType() == Material.AIR ? null : player.getItemInHand();
        boolean left = words[words.length - 1].equalsIgnoreCase("left");
        switch (words[2].toLowerCase()) {
            case "air" -> fire(server, new PlayerInteractEvent(player, left ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR,
                    hand, null), player);
            case "block" -> fire(server, new PlayerInteractEvent(player, left ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK,
                    hand, player.getWorld().getBlockAt(Integer.parseInt(words[3]), Integer.parseInt(words[4]),
                    Integer.parseInt(words[5]))), player);
            case "entity" -> {
                UUID id = UUID.fromString(words[3]);
                Entity entity = server.getWorlds().stream().flatMap(world -> ((StandInWorld) world).getEntities().stream())
                        .filter(each -> each.getUniqueId().equals(id)).findFirst().orElse(null);
                if (entity == null) {
                    sendMessage("No entity has the UUID " + id);
                    return true;
                }
                // A left click only fires the event and deals no damage, unlike a server, where an
                // attack that is not cancelled hurts the entity.
                fire(server, words[words.length - 1].equalsIgnoreCase("left") ? new EntityDamageByEntityEvent(player, entity)
                        : new PlayerInteractEntityEvent(player, entity), player);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Chat, off the main thread as a server handles it: AsyncPlayerChatEvent, then unless it was cancelled the
     * message in its format to the recipients and the console.
     */
    private void chat(StandInServer server, Player player, String text) {
        new Thread(() -> {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, text, new HashSet<>(server.getOnlinePlayers()));
            if (!fire(server, event, player)) {
                String message = String.format(event.getFormat(), player.getName(), event.getMessage());
                event.getRecipients().forEach(each -> each.sendMessage(message));
                sendMessage(message);
            }
        }, "Chat " + player.getName()).start();
    }

    /** Eats the held item, as a hungry player can (a golden apple always): PlayerItemConsumeEvent, then food and one item less. */
    private void eat(StandInServer server, Player player) {
        ItemStack hand = player.getItemInHand();
        Integer food = FOOD.get(hand.getType());
        if (food == null || player.getFoodLevel() >= 20 && hand.getType() != Material.GOLDEN_APPLE) {
            sendMessage(player.getName() + (food == null ? " cannot eat " + hand.getType() : " is not hungry"));
        } else if (!fire(server, new PlayerItemConsumeEvent(player, hand), player)) {
            // Only the food level rises, capped at 20; a server's eating also adds saturation and,
            // for a golden apple, its effects.
            player.setFoodLevel(Math.min(20, player.getFoodLevel() + food));
            hand.setAmount(hand.getAmount() - 1);
            player.getInventory().setItemInHand(hand);
            sendMessage(player.getName() + " ate " + hand.getType() + ", food level " + player.getFoodLevel());
        }
    }

    /** Calls the event and prints when a listener cancelled it; true when it was cancelled. */
    private boolean fire(StandInServer server, Event event, Player player) {
        server.getPluginManager().callEvent(event);
        if (((Cancellable) event).isCancelled()) {
            sendMessage("The " + event.getEventName() + " of " + player.getName() + " was cancelled.");
            return true;
        }
        return false;
    }
}
