/*
 * Prints debug details about held items, clicked blocks, clicked entities and inventory clicks,
 * but only for players whose name is in DebugCommands.DEBUG. Each handler checks that set first
 * and then hands off to a send method. Each send method computes its values once and sends the
 * localized lines to the player. The block, item and entity methods then write one LogUtil.debug
 * summary, and every send method repeats the same lines to the console. Item, block and entity
 * inspections cancel their event, while inventory clicks are left to proceed.
 */
package pers.tany.yukinoaapi.listenevent;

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
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

import pers.tany.yukinoaapi.Main;
import pers.tany.yukinoaapi.command.DebugCommands;
import pers.tany.yukinoaapi.config.LanguageManager;
import pers.tany.yukinoaapi.interfacepart.enchantment.IEnchantment;
import pers.tany.yukinoaapi.interfacepart.entity.IEntity;
import pers.tany.yukinoaapi.interfacepart.item.IItem;
import pers.tany.yukinoaapi.interfacepart.other.IDouble;
import pers.tany.yukinoaapi.util.LogUtil;

/**
 * 调试事件监听器
 * 监听玩家与物品/方块/实体的交互，输出详细信息
 */
public class DebugEvent implements Listener {

    /**
     * Taken from the plugin's LanguageManager when the listener is built, so that manager must
     * already exist.
     */
    private LanguageManager lang;

    public DebugEvent() {
        // Casts Main.plugin to Main, so it must hold a Main instance or construction throws
        // ClassCastException.
        this.lang = ((Main)Main.plugin).getLanguageManager();
    }

    /**
     * 监听玩家交互（查看物品/方块信息）
     *
     * @param evt 玩家交互事件
     */
    @EventHandler
    public void onPlayerInteract(final PlayerInteractEvent evt) {
        final Player player = evt.getPlayer();
        // Membership is checked by player name, so DEBUG must hold names for the check to match.
        if (!DebugCommands.DEBUG.contains(player.getName()))
            return;

        // 左键/右键空气交互（查看物品信息）
        if (evt.getAction().equals(Action.LEFT_CLICK_AIR) || evt.getAction().equals(Action.RIGHT_CLICK_AIR)) {
            // A click in the air with an empty hand prints nothing and leaves the event
            // uncancelled.
            final ItemStack itemStack = evt.getItem();
            if (!IItem.isEmpty(itemStack)) {
                sendItemInfo(player, itemStack);
                // Cancelling keeps the inspection click from also acting as a normal use of the
                // item.
                evt.setCancelled(true);
                return;
            }
        }

        // 左键/右键方块交互（查看方块信息）
        if (evt.getAction().equals(Action.LEFT_CLICK_BLOCK) || evt.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
            final Block block = evt.getClickedBlock();
            // Block clicks are reported only when Bukkit supplies a clicked block.
            if (block != null) {
                sendBlockInfo(player, block);
                evt.setCancelled(true);
            }
        }
    }

    /**
     * 监听玩家右键实体交互（查看实体信息）
     *
     * @param evt 实体交互事件
     */
    @EventHandler
    public void onPlayerInteractEntity(final PlayerInteractEntityEvent evt) {
        final Player player = evt.getPlayer();
        if (!DebugCommands.DEBUG.contains(player.getName()))
            return;

        final Entity entity = evt.getRightClicked();
        sendEntityInfo(player, entity);
        // Every right-clicked entity is reported, and the normal interaction with it is cancelled.
        evt.setCancelled(true);
    }

    /**
     * 监听背包点击事件（查看背包及物品信息）
     *
     * @param evt 背包点击事件
     */
    @EventHandler
    public void onInventoryClick(final InventoryClickEvent evt) {
        // Raw slot -999 marks a click outside the window, where there is no slot or inventory to
        // describe.
        if (evt.getRawSlot() == InventoryView.OUTSIDE)
            return;
        // The clicker is a HumanEntity, so only actual players get the output.
        if (!(evt.getWhoClicked() instanceof Player))
            return;
        final Player player = (Player)evt.getWhoClicked();
        if (!DebugCommands.DEBUG.contains(player.getName()))
            return;

        // 输出背包信息
        sendInventoryInfo(player, evt);

        // 输出当前点击物品信息
        final ItemStack itemStack = evt.getCurrentItem();
        // Item details follow the inventory details only when the clicked slot holds something,
        // and the click itself is never cancelled here.
        if (!IItem.isEmpty(itemStack))
            sendItemInfo(player, itemStack);
    }

    /**
     * 发送物品信息到玩家和控制台
     *
     * @param player     目标玩家
     * @param itemStack  物品堆
     */
    private void sendItemInfo(final Player player, final ItemStack itemStack) {
        // Each value is computed once and reused, so the player and the console receive identical
        // text.
        final String itemName = IItem.getName(itemStack);
        final String itemType = itemStack.getType().toString();
        // The legacy durability value is shown under the sub-id message key.
        final short durability = itemStack.getDurability();
        final int maxStackSize = itemStack.getMaxStackSize();
        final String itemNBT = IItem.getItemNBT(itemStack);

        // 1. 输出给玩家
        player.sendMessage(lang.getMessage("item.name", itemName));
        player.sendMessage(lang.getMessage("item.type", itemType));
        player.sendMessage(lang.getMessage("item.sub-id", durability));
        player.sendMessage(lang.getMessage("item.max-stack", maxStackSize));
        // The enchantment section, heading included, appears only when the item has enchantments,
        // and each level is read back from the same map.
        if (!itemStack.getEnchantments().isEmpty()) {
            player.sendMessage(lang.getMessage("item.enchantments"));
            for (final Enchantment enchantment : itemStack.getEnchantments().keySet()) {
                final int level = itemStack.getEnchantments().get(enchantment);
                player.sendMessage(lang.getMessage("item.enchantment-entry", IEnchantment.getName(enchantment), level));
            }
        }
        player.sendMessage(lang.getMessage("item.nbt", itemNBT));
        // One summary line per inspection goes through LogUtil.debug, separate from the full dump
        // that follows.
        LogUtil.debug(lang.getMessage("debug.player-view-item", player.getName(), itemName));

        // 2. 输出给控制台（分段）
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("item.name", itemName));
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("item.type", itemType));
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("item.sub-id", durability));
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("item.max-stack", maxStackSize));
        if (!itemStack.getEnchantments().isEmpty()) {
            Bukkit.getConsoleSender().sendMessage(lang.getMessage("item.enchantments"));
            for (final Enchantment enchantment : itemStack.getEnchantments().keySet()) {
                final int level = itemStack.getEnchantments().get(enchantment);
                Bukkit.getConsoleSender().sendMessage(lang.getMessage("item.enchantment-entry", IEnchantment.getName(enchantment), level));
            }
        }
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("item.nbt", itemNBT));
    }

    /**
     * 发送方块信息到玩家和控制台
     *
     * @param player 目标玩家
     * @param block  方块对象
     */
    private void sendBlockInfo(final Player player, final Block block) {
        final String blockType = block.getType().toString();
        // The legacy data byte of the block is reported as block data.
        final byte blockData = block.getData();
        final String biome = block.getBiome().toString();
        // It goes through getBlockNBTSafe, so a failure while reading the block's NBT yields a
        // message instead of an exception.
        final String blockNBT = getBlockNBTSafe(block);

        // 1. 输出给玩家
        player.sendMessage(lang.getMessage("block.type", blockType));
        player.sendMessage(lang.getMessage("block.data", blockData));
        player.sendMessage(lang.getMessage("block.biome", biome));
        player.sendMessage(lang.getMessage("block.nbt", blockNBT));
        LogUtil.debug(lang.getMessage("debug.player-view-block", player.getName(), blockType));

        // 2. 输出给控制台（分段）
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("block.type", blockType));
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("block.data", blockData));
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("block.biome", biome));
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("block.nbt", blockNBT));
    }

    /**
     * 发送实体信息到玩家和控制台
     *
     * @param player 目标玩家
     * @param entity 实体对象
     */
    private void sendEntityInfo(final Player player, final Entity entity) {
        final Location location = entity.getLocation();
        // Bukkit derives the direction vector from the location's yaw and pitch.
        final Vector vector = location.getDirection();
        final String entityName = IEntity.getName(entity);
        final String saveName = IEntity.getSaveName(entity);
        final String entityType = entity.getType().toString();
        final String uuid = entity.getUniqueId().toString();
        // Formatted as "world : x y z yaw pitch", with each number passed to IDouble.shortenDouble
        // with 2.
        final String locationStr = location.getWorld().getName() + " : "
                + IDouble.shortenDouble(location.getX(), 2) + " "
                + IDouble.shortenDouble(location.getY(), 2) + " "
                + IDouble.shortenDouble(location.getZ(), 2) + " "
                + IDouble.shortenDouble(location.getYaw(), 2) + " "
                + IDouble.shortenDouble(location.getPitch(), 2);
        // The vector is printed as "x y z", using the same shortening as the location.
        final String vectorStr = IDouble.shortenDouble(vector.getX(), 2) + " "
                + IDouble.shortenDouble(vector.getY(), 2) + " "
                + IDouble.shortenDouble(vector.getZ(), 2);
        // Goes through getEntityNBTSafe, so an NBT read failure shows the error message instead of
        // aborting the output.
        final String entityNBT = getEntityNBTSafe(entity);

        // 1. 输出给玩家
        player.sendMessage(lang.getMessage("entity.name", entityName));
        player.sendMessage(lang.getMessage("entity.save-name", saveName));
        player.sendMessage(lang.getMessage("entity.type", entityType));
        player.sendMessage(lang.getMessage("entity.uuid", uuid));
        player.sendMessage(lang.getMessage("entity.location", locationStr));
        player.sendMessage(lang.getMessage("entity.vector", vectorStr));
        player.sendMessage(lang.getMessage("entity.nbt", entityNBT));
        // The summary names the entity by its display name, not its save name or UUID.
        LogUtil.debug(lang.getMessage("debug.player-view-entity", player.getName(), entityName));

        // 2. 输出给控制台（分段）
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("entity.name", entityName));
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("entity.save-name", saveName));
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("entity.type", entityType));
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("entity.uuid", uuid));
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("entity.location", locationStr));
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("entity.vector", vectorStr));
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("entity.nbt", entityNBT));
    }

    /**
     * 发送背包信息到玩家和控制台
     *
     * @param player 目标玩家
     * @param evt    背包点击事件
     */
    private void sendInventoryInfo(final Player player, final InventoryClickEvent evt) {
        final String clickType = evt.getClick().toString();
        // The title comes from the whole view, while the type and size below come from the clicked
        // inventory only.
        final String title = evt.getView().getTitle();
        // getClickedInventory can be null, in which case the type becomes "Unknown" and the size
        // becomes 0.
        final String inventoryType = evt.getClickedInventory() != null
                ? evt.getClickedInventory().getType().toString() : "Unknown";
        final int size = evt.getClickedInventory() != null ? evt.getClickedInventory().getSize() : 0;
        // The slot index is relative to the clicked inventory, while the raw slot counts across
        // the whole view, so the two differ for slots in the lower inventory.
        final int slot = evt.getSlot();
        final int rawSlot = evt.getRawSlot();

        // 1. 输出给玩家
        player.sendMessage(lang.getMessage("inventory.click-type", clickType));
        player.sendMessage(lang.getMessage("inventory.title", title));
        player.sendMessage(lang.getMessage("inventory.type", inventoryType));
        player.sendMessage(lang.getMessage("inventory.size", size));
        player.sendMessage(lang.getMessage("inventory.slot", slot));
        player.sendMessage(lang.getMessage("inventory.raw-slot", rawSlot));

        // 2. 输出给控制台（分段）
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("inventory.click-type", clickType));
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("inventory.title", title));
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("inventory.type", inventoryType));
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("inventory.size", size));
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("inventory.slot", slot));
        Bukkit.getConsoleSender().sendMessage(lang.getMessage("inventory.raw-slot", rawSlot));
    }

    /**
     * 安全获取方块NBT（失败返回提示）
     *
     * @param block 方块对象
     * @return 方块NBT字符串
     */
    private String getBlockNBTSafe(final Block block) {
        try {
            // NBTTileEntity wraps the block's state, and any exception it throws is turned into
            // the "block.nbt-none" message.
            return new NBTTileEntity(block.getState()).toString();
        } catch (final Exception e) {
            return lang.getMessage("block.nbt-none");
        }
    }

    /**
     * 安全获取实体NBT（失败返回异常信息）
     *
     * @param entity 实体对象
     * @return 实体NBT字符串
     */
    private String getEntityNBTSafe(final Entity entity) {
        try {
            return new NBTEntity(entity).toString();
        } catch (final Exception e) {
            // The exception's message is inserted into the reply and may be null.
            return lang.getMessage("entity.nbt-fail", e.getMessage());
        }
    }

}
