/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public interface Block {
    Material getType();

    void setType(Material type);

    BlockData getBlockData();

    void setBlockData(BlockData data);

    byte getData();

    Biome getBiome();

    BlockState getState();

    Location getLocation();

    org.bukkit.Chunk getChunk();

    int getX();

    int getY();

    int getZ();
}
