/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Consumer;

/** An in-memory world: chunks are made when first asked for and stay loaded; it holds its blocks and entities. */
public final class StandInWorld implements World {
    private final String name;
    private final UUID id;
    private final Map<Long, StandInChunk> chunks = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final Map<List<Integer>, Material> blocks = new ConcurrentHashMap<>();

    StandInWorld(String name) {
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("World:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return id;
    }

    /** Where players join. */
    Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(((long) x << 32) | (z & 0xFFFFFFFFL), key -> new StandInChunk(this, x, z));
    }

    @Override
    public Chunk[] getLoadedChunks() {
        return chunks.values().toArray(new Chunk[0]);
    }

    @Override
    public boolean isChunkLoaded(int x, int z) {
        return chunks.containsKey(((long) x << 32) | (z & 0xFFFFFFFFL));
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    Material typeAt(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    void setType(int x, int y, int z, Material type) {
        if (type == Material.AIR) {
            blocks.remove(List.of(x, y, z));
        } else {
            blocks.put(List.of(x, y, z), type);
        }
    }

    /** The entities in this world, players included. */
    List<Entity> getEntities() {
        return entities;
    }

    void addEntity(Entity entity) {
        entities.add(entity);
    }

    void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        StandInEntity entity = new StandInEntity(type, location);
        addEntity(entity);
        return entity;
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<T> function) {
        throw new IllegalArgumentException("Cannot spawn an entity for " + type.getName());
    }
}
