/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Entity;

/** A 16 by 16 column of a world; its entities are those of the world standing in it. */
final class StandInChunk implements Chunk {
    private final StandInWorld world;
    private final int x;
    private final int z;

    StandInChunk(StandInWorld world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Entity[] getEntities() {
        return world.getEntities().stream().filter(entity -> entity.getLocation().getBlockX() >> 4 == x
                && entity.getLocation().getBlockZ() >> 4 == z).toArray(Entity[]::new);
    }
}
