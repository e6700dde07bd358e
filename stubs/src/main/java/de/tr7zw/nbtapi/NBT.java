/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package de.tr7zw.nbtapi;

import java.util.function.Consumer;

import org.bukkit.inventory.ItemStack;

import de.tr7zw.nbtapi.iface.ReadWriteItemNBT;
import de.tr7zw.nbtapi.iface.ReadWriteNBT;

/** Entry points of the NBT library; compile level for now. */
public final class NBT {
    private NBT() {
    }

    public static ReadWriteNBT itemStackToNBT(ItemStack item) {
        throw new UnsupportedOperationException("NBT stand-in: not yet written");
    }

    public static ItemStack itemStackFromNBT(ReadWriteNBT nbt) {
        throw new UnsupportedOperationException("NBT stand-in: not yet written");
    }

    public static ReadWriteNBT parseNBT(String snbt) {
        throw new UnsupportedOperationException("NBT stand-in: not yet written");
    }

    public static void modify(ItemStack item, Consumer<ReadWriteItemNBT> change) {
        throw new UnsupportedOperationException("NBT stand-in: not yet written");
    }
}
