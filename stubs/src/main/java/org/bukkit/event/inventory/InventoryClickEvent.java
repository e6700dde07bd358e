/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    private final InventoryView view;
    private final ClickType click;
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public ClickType getClick() {
        return click;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    /**
     * Below the top inventory this subtracts the top's size, so raw slot 30 over a 27-slot chest
     * gives slot 3; a Bukkit server maps the player's storage rows after the hotbar, so the same
     * click gives 12.
     */
    public int getSlot() {
        return rawSlot < view.getTopInventory().getSize() ? rawSlot : view.convertSlot(rawSlot);
    }

    public Inventory getClickedInventory() {
        return rawSlot < 0 ? null : view.getInventory(rawSlot);
    }

    public ItemStack getCurrentItem() {
        Inventory inventory = getClickedInventory();
        return inventory == null ? null : inventory.getItem(getSlot());
    }
}
