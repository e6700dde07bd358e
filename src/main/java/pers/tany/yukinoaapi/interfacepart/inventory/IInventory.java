/*
 * Opens an inventory, an inventory holder's inventory or an inventory view for a player by passing
 * the open call to IScheduler.runAtEntity under Main.plugin, so the open happens when that
 * scheduler runs the task rather than during this call.
 */
package pers.tany.yukinoaapi.interfacepart.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;

import pers.tany.yukinoaapi.Main;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;

/**
 * 打开库存部分接口
 */
public interface IInventory {

    /**
     * 对实体打开库存
     */
    static void openInventory(Inventory inventory, Player entity) {
        IScheduler.runAtEntity(Main.plugin, entity, () -> entity.openInventory(inventory));
    }

    /**
     * 对实体打开库存
     */
    static void openInventory(InventoryHolder inventory, Player entity) {
        // getInventory is called inside the task, so the holder's inventory is read when the task
        // runs.
        IScheduler.runAtEntity(Main.plugin, entity, () -> entity.openInventory(inventory.getInventory()));
    }

    /**
     * 对实体打开库存
     */
    static void openInventory(InventoryView inventory, Player entity) {
        IScheduler.runAtEntity(Main.plugin, entity, () -> entity.openInventory(inventory));
    }

}
