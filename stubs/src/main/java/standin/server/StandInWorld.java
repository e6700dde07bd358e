/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R1.CraftWorld;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.event.world.EntitiesUnloadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Consumer;

/** An in-memory world: chunks are made when first asked for and stay loaded; it holds its blocks and entities. */
public final class StandInWorld extends CraftWorld implements World {
    private static final int MIN_HEIGHT = -64;
    private static final Set<Material> BLOCK_ENTITIES = EnumSet.of(Material.CHEST, Material.PLAYER_HEAD);
    private final String name;
    private final UUID id;
    private final Map<Long, StandInChunk> chunks = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final Map<List<Integer>, StandInBlockData> blocks = new ConcurrentHashMap<>();
    private final Map<List<Integer>, Map<String, Object>> blockEntities = new ConcurrentHashMap<>();

    /** The spawn chunk is loaded at once, as a server loads its spawn area on start. */
    StandInWorld(String name) {
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("World:" + name).getBytes(StandardCharsets.UTF_8));
        getChunkAt(0, 0);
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

    /** Loads the chunk when it is not loaded: fires ChunkLoadEvent, then EntitiesLoadEvent. */
    @Override
    public Chunk getChunkAt(int x, int z) {
        StandInChunk chunk = chunks.get(key(x, z));
        if (chunk == null) {
            chunk = new StandInChunk(this, x, z);
            chunks.put(key(x, z), chunk);
            if (Bukkit.getServer() != null) {
                Bukkit.getPluginManager().callEvent(new ChunkLoadEvent(chunk));
                Bukkit.getPluginManager().callEvent(new EntitiesLoadEvent(chunk));
            }
        }
        return chunk;
    }

    /**
     * Fires EntitiesUnloadEvent and ChunkUnloadEvent, then unloads the chunk: its entities that are not persistent
     * are gone, the others wait in the world for the chunk to load again. False when it was not loaded.
     */
    boolean unloadChunk(int x, int z) {
        StandInChunk chunk = chunks.get(key(x, z));
        if (chunk == null) {
            return false;
        }
        Bukkit.getPluginManager().callEvent(new EntitiesUnloadEvent(chunk));
        Bukkit.getPluginManager().callEvent(new ChunkUnloadEvent(chunk));
        for (Entity entity : chunk.getEntities()) {
            if (!((StandInEntity) entity).isPersistent()) {
                entity.remove();
            }
        }
        chunks.remove(key(x, z));
        return true;
    }

    private static long key(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    @Override
    public Chunk[] getLoadedChunks() {
        return chunks.values().toArray(new Chunk[0]);
    }

    @Override
    public boolean isChunkLoaded(int x, int z) {
        return chunks.containsKey(key(x, z));
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    StandInBlockData dataAt(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), new StandInBlockData(Material.AIR, Map.of()));
    }

    /** Another type of block drops the block entity that the old one held. */
    void setData(int x, int y, int z, StandInBlockData data) {
        if (dataAt(x, y, z).getMaterial() != data.getMaterial()) {
            blockEntities.remove(List.of(x, y, z));
        }
        if (data.getMaterial() == Material.AIR) {
            blocks.remove(List.of(x, y, z));
        } else {
            blocks.put(List.of(x, y, z), data);
        }
    }

    /** The NBT that the block entity at the place keeps (its id and position first); null where the block holds none. */
    public Map<String, Object> blockEntityAt(int x, int y, int z) {
        Material type = dataAt(x, y, z).getMaterial();
        if (!BLOCK_ENTITIES.contains(type)) {
            return null;
        }
        return blockEntities.computeIfAbsent(List.of(x, y, z), at -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", type.getKey().toString());
            data.put("x", x);
            data.put("y", y);
            data.put("z", z);
            return data;
        });
    }

    /** The highest block that is not air at the place's x and z; in a column of air, the bottom of the world. */
    @Override
    public Block getHighestBlockAt(Location location) {
        int x = location.getBlockX();
        int z = location.getBlockZ();
        int y = blocks.keySet().stream().filter(at -> at.get(0) == x && at.get(2) == z).mapToInt(at -> at.get(1)).max().orElse(MIN_HEIGHT);
        return getBlockAt(x, y, z);
    }

    /** The entities in this world, players included; the list changes as they come and go. */
    @Override
    public List<Entity> getEntities() {
        return entities;
    }

    /** The entities in the box of those half sizes around the place. */
    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        return entities.stream().filter(each -> Math.abs(each.getLocation().getX() - location.getX()) <= x
                && Math.abs(each.getLocation().getY() - location.getY()) <= y
                && Math.abs(each.getLocation().getZ() - location.getZ()) <= z).toList();
    }

    @Override
    public List<LivingEntity> getLivingEntities() {
        return entities.stream().filter(LivingEntity.class::isInstance).map(LivingEntity.class::cast).toList();
    }

    /** Drops the item as an item entity at the place, a little off it as a server scatters drops. */
    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        StandInItemEntity drop = new StandInItemEntity(new Location(this, location.getX() + 0.25, location.getY() + 0.25,
                location.getZ() + 0.25), item.clone());
        addEntity(drop);
        return drop;
    }

    void addEntity(Entity entity) {
        entities.add(entity);
    }

    void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        StandInEntity entity = create(location, type);
        addEntity(entity);
        return entity;
    }

    /** Makes the entity, lets the function set it up, and only then adds it to the world, as a server does. */
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<T> function) {
        EntityType entityType = type == TextDisplay.class ? EntityType.TEXT_DISPLAY : type == ArmorStand.class
                ? EntityType.ARMOR_STAND : null;
        if (entityType == null) {
            throw new IllegalArgumentException("Cannot spawn an entity for " + type.getName());
        }
        T entity = type.cast(create(location, entityType));
        if (function != null) {
            function.accept(entity);
        }
        addEntity(entity);
        return entity;
    }

    private StandInEntity create(Location location, EntityType type) {
        if (type == EntityType.PLAYER) {
            throw new IllegalArgumentException("A player cannot be spawned");
        }
        Location at = new Location(this, location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        getChunkAt(at.getBlockX() >> 4, at.getBlockZ() >> 4);
        if (type == EntityType.ITEM) {
            throw new IllegalArgumentException("An item is dropped, not spawned");
        }
        return type == EntityType.TEXT_DISPLAY ? new StandInTextDisplay(at) : type == EntityType.ARMOR_STAND
                ? new StandInArmorStand(at) : new StandInLivingEntity(type, at);
    }
}
