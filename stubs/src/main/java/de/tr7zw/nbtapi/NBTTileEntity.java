/* Stand-in: part of the NBT-API stand-in used to build and run YukiNoaAPI here (not the real library). */
package de.tr7zw.nbtapi;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockState;

/** A block entity's NBT: its id and position; a block that holds no block entity has none and is refused. */
public class NBTTileEntity extends NBTCompound {
    private static final Set<Material> BLOCK_ENTITIES = EnumSet.of(Material.CHEST, Material.PLAYER_HEAD);

    public NBTTileEntity(BlockState state) {
        if (!BLOCK_ENTITIES.contains(state.getType())) {
            throw new IllegalArgumentException(state.getType() + " is no block entity");
        }
        Location at = state.getLocation();
        data.put("id", state.getType().getKey().toString());
        data.put("x", at.getBlockX());
        data.put("y", at.getBlockY());
        data.put("z", at.getBlockZ());
    }
}
