/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Numbered slots of items; an empty slot holds null. */
public class StandInInventory implements Inventory {
    private final ItemStack[] items;
    private final InventoryType type;
    private final InventoryHolder holder;

    StandInInventory(InventoryHolder holder, InventoryType type, int size) {
        this.holder = holder;
        this.type = type;
        this.items = new ItemStack[size];
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    /** Air and an amount of 0 leave the slot empty. */
    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == org.bukkit.Material.AIR || item.getAmount() <= 0 ? null : item;
    }

    @Override
    public ItemStack[] getContents() {
        return items.clone();
    }

    /** The slots addItem fills: all of them, but for a player only the hot bar and the storage. */
    int storageSize() {
        return items.length;
    }

    /**
     * Adds each item to the stacks like it that have room, then to empty slots, up to the stack size; what does not
     * fit comes back, by the index of its argument.
     */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            int amount = add[i].getAmount();
            for (int pass = 0; pass < 2 && amount > 0; pass++) {
                for (int slot = 0; slot < storageSize() && amount > 0; slot++) {
                    ItemStack here = items[slot];
                    if (pass == 0 ? here != null && here.isSimilar(add[i]) : here == null) {
                        int room = add[i].getMaxStackSize() - (here == null ? 0 : here.getAmount());
                        int put = Math.min(room, amount);
                        if (put > 0) {
                            if (here == null) {
                                here = add[i].clone();
                                here.setAmount(0);
                                items[slot] = here;
                            }
                            here.setAmount(here.getAmount() + put);
                            amount -= put;
                        }
                    }
                }
            }
            if (amount > 0) {
                ItemStack rest = add[i].clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    @Override
    public void clear() {
        java.util.Arrays.fill(items, null);
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}
