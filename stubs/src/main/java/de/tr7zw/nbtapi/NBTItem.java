/* Stand-in: part of the NBT-API stand-in used to build and run YukiNoaAPI here (not the real library). */
package de.tr7zw.nbtapi;

import java.util.LinkedHashMap;

import org.bukkit.inventory.ItemStack;

import de.tr7zw.nbtapi.iface.ReadWriteItemNBT;
import standin.server.StandInItemMeta;

/** An item's own NBT, its custom data, copied when made; air has none. */
public class NBTItem extends NBTCompound implements ReadWriteItemNBT {
    public NBTItem(ItemStack item) {
        super(new LinkedHashMap<>(meta(item).getCustomData()));
    }

    static StandInItemMeta meta(ItemStack item) {
        StandInItemMeta meta = item == null ? null : (StandInItemMeta) item.getItemMeta();
        if (meta == null) {
            throw new IllegalArgumentException("Air and null items have no NBT");
        }
        return meta;
    }

    /** Writes this NBT back as the item's custom data. */
    void applyTo(ItemStack item) {
        StandInItemMeta meta = meta(item);
        meta.setCustomData(data);
        item.setItemMeta(meta);
    }
}
