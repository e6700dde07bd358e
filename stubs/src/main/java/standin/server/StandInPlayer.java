/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * An online player typed on the console: what it is sent is printed as "[to NAME] text". Its op status is the
 * server's, and an op has every permission while a non-op has none.
 */
final class StandInPlayer extends StandInLivingEntity implements Player {
    private final StandInServer server;
    private final String name;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private int foodLevel = 14;
    private int level;
    private float exp;
    private int totalExperience;
    private InventoryView openView;

    StandInPlayer(StandInServer server, String name, StandInWorld world) {
        super(EntityType.PLAYER, StandInServer.offlineId(name), world.getSpawnLocation());
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        message.lines().forEach(line -> StandInServer.print("[to " + name + "] " + ChatColor.stripColor(line)));
    }

    /** A chat component is printed as its text with its clicks and hovers; an action bar as [action bar NAME] text. */
    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                StandInServer.print("[to " + name + "] " + StandInChat.describe(components));
            }

            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                StandInServer.print((position == ChatMessageType.ACTION_BAR ? "[action bar " + name + "] " : "[to " + name + "] ")
                        + StandInChat.describe(components));
            }
        };
    }

    @Override
    public void sendMessage(Component message) {
        StandInServer.print("[to " + name + "] " + StandInChat.describe(message));
    }

    @Override
    public boolean isOnline() {
        return server.getPlayerExact(name) == this;
    }

    @Override
    public boolean isOp() {
        return server.isOperator(getUniqueId());
    }

    @Override
    public void setOp(boolean op) {
        server.setOperator(getUniqueId(), op);
    }

    @Override
    public boolean hasPermission(String permission) {
        return isOp();
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The window the player has open: one a plug-in opened, else the player's own with its crafting grid. */
    @Override
    public InventoryView getOpenInventory() {
        return openView != null ? openView
                : new InventoryView(new StandInInventory(this, InventoryType.CRAFTING, 5), inventory, this, "Crafting");
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(top, inventory, this, top.getType() == InventoryType.CHEST ? "Chest" : top.getType().name());
        return openView;
    }

    @Override
    public void openInventory(InventoryView view) {
        openView = view;
    }

    @Override
    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }

    @Override
    public int getFoodLevel() {
        return foodLevel;
    }

    @Override
    public void setFoodLevel(int level) {
        this.foodLevel = level;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public float getExp() {
        return exp;
    }

    /** The part of the way to the next level, from 0 to 1. */
    @Override
    public void setExp(float exp) {
        if (exp < 0 || exp > 1) {
            throw new IllegalArgumentException("Experience progress must be between 0.0 and 1.0 (" + exp + ")");
        }
        this.exp = exp;
    }

    @Override
    public int getTotalExperience() {
        return totalExperience;
    }

    @Override
    public void setTotalExperience(int exp) {
        if (exp < 0) {
            throw new IllegalArgumentException("Total experience points must not be negative (" + exp + ")");
        }
        this.totalExperience = exp;
    }

    /** Prints [kicked NAME] and each line of the message, then the player quits. */
    @Override
    public void kickPlayer(String message) {
        message.lines().forEach(line -> StandInServer.print("[kicked " + name + "] " + ChatColor.stripColor(line)));
        if (isOnline()) {
            server.quit(this);
        }
    }

    /** The client is sent nothing here: the inventory the server holds is the only one. */
    @Override
    public void updateInventory() {
    }
}
