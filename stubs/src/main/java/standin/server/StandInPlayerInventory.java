/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player's 41 slots: 0-8 the hot bar, 9-35 the storage, 36-39 the armour, 40 the off hand; the first hot-bar slot is held. */
final class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    private static final int OFF_HAND = 40;
    private static final int HELD_SLOT = 0;

    StandInPlayerInventory(InventoryHolder holder) {
        super(holder, InventoryType.PLAYER, 41);
    }

    @Override
    int storageSize() {
        return 36;
    }

    /** The held item; air with an amount of 0 when the hand is empty. */
    @Override
    public ItemStack getItemInHand() {
        return orAir(getItem(HELD_SLOT));
    }

    @Override
    public void setItemInHand(ItemStack item) {
        setItem(HELD_SLOT, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        return orAir(getItem(OFF_HAND));
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }

    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }
}
