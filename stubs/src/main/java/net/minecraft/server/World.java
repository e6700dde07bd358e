/* Stand-in: part of the in-memory server's internals that YukiNoaAPI's NMSUtil finds by reflection (not the real server). */
package net.minecraft.server;

import java.util.Map;

import standin.server.StandInWorld;

/** The server's side of a Bukkit world. */
public class World {
    private final StandInWorld world;

    public World(StandInWorld world) {
        this.world = world;
    }

    /** The block entity at the place; null where the block holds none. */
    public TileEntity getTileEntity(int x, int y, int z) {
        Map<String, Object> data = world.blockEntityAt(x, y, z);
        return data == null ? null : new TileEntity(data);
    }
}
