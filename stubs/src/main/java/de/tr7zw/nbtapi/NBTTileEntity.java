/* Stand-in: part of the NBT-API stand-in used to build and run YukiNoaAPI here (not the real library). */
package de.tr7zw.nbtapi;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.block.BlockState;

import standin.server.StandInWorld;

/** A block entity's NBT, the one its world keeps for the block; a block that holds no block entity has none and is refused. */
public class NBTTileEntity extends NBTCompound {
    public NBTTileEntity(BlockState state) {
        super(blockEntity(state));
    }

    private static Map<String, Object> blockEntity(BlockState state) {
        Location at = state.getLocation();
        Map<String, Object> data = ((StandInWorld) at.getWorld()).blockEntityAt(at.getBlockX(), at.getBlockY(), at.getBlockZ());
        if (data == null) {
            throw new IllegalArgumentException(state.getType() + " is no block entity");
        }
        return data;
    }
}
