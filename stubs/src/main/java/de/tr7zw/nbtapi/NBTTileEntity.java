/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package de.tr7zw.nbtapi;

import org.bukkit.block.BlockState;

/** A block entity's NBT; compile level for now. */
public class NBTTileEntity {
    public NBTTileEntity(BlockState state) {
        throw new UnsupportedOperationException("NBT stand-in: not yet written");
    }
}
