/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

/** A place in a world; its type is the world's (air until set), its biome plains. */
final class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return world.dataAt(x, y, z).getMaterial();
    }

    /** The type with no state properties. */
    @Override
    public void setType(Material type) {
        world.setData(x, y, z, new StandInBlockData(type, java.util.Map.of()));
    }

    @Override
    public BlockData getBlockData() {
        return world.dataAt(x, y, z);
    }

    @Override
    public void setBlockData(BlockData data) {
        world.setData(x, y, z, (StandInBlockData) data);
    }

    /** The legacy data byte: 0, as for the blocks of a modern server, whose states are not data values. */
    @Override
    public byte getData() {
        return 0;
    }

    @Override
    public Biome getBiome() {
        return Biome.PLAINS;
    }

    /** A snapshot: it keeps the type the block had when it was taken. */
    @Override
    public BlockState getState() {
        Material type = getType();
        return new BlockState() {
            @Override
            public Block getBlock() {
                return StandInBlock.this;
            }

            @Override
            public Material getType() {
                return type;
            }

            @Override
            public Location getLocation() {
                return StandInBlock.this.getLocation();
            }
        };
    }

    @Override
    public org.bukkit.Chunk getChunk() {
        return world.getChunkAt(x >> 4, z >> 4);
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInBlock && ((StandInBlock) o).world == world && ((StandInBlock) o).x == x
                && ((StandInBlock) o).y == y && ((StandInBlock) o).z == z;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(world, x, y, z);
    }

    @Override
    public String toString() {
        return "StandInBlock{" + world.getName() + " " + x + " " + y + " " + z + " " + getType() + "}";
    }
}
