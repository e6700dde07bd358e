/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftEntity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Entity;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.util.Vector;

/** An entity in a stand-in world: its place, name, tags and flags. */
public class StandInEntity extends CraftEntity implements Entity {
    private final EntityType type;
    private final UUID id;
    private final Set<String> tags = ConcurrentHashMap.newKeySet();
    private volatile Location location;
    private final Vector velocity = new Vector(0, 0, 0);
    private String customName;
    private boolean customNameVisible;
    private boolean persistent = true;
    private boolean gravity = true;
    private boolean invulnerable;
    private boolean silent;
    private volatile boolean dead;

    StandInEntity(EntityType type, Location location) {
        this(type, UUID.randomUUID(), location);
    }

    StandInEntity(EntityType type, UUID id, Location location) {
        this.type = type;
        this.id = id;
        this.location = location.clone();
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    /** The custom name, else the type's name as a server shows it ("Armor Stand"). */
    @Override
    public String getName() {
        return customName != null ? customName : shownName(type.name());
    }

    /** A name as a server shows it: the words of an id such as ARMOR_STAND or fire_aspect, each capitalized. */
    public static String shownName(String id) {
        StringBuilder name = new StringBuilder();
        for (String word : id.toLowerCase().split("_")) {
            name.append(name.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    /** Entities here stand still. */
    @Override
    public Vector getVelocity() {
        return velocity;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location target) {
        return teleport(target, PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    /** Moves the entity, also into another world, and loads the chunk there; a dead entity stays where it is. */
    @Override
    public boolean teleport(Location target, PlayerTeleportEvent.TeleportCause cause) {
        if (dead || target == null || target.getWorld() == null) {
            return false;
        }
        if (target.getWorld() != location.getWorld()) {
            ((StandInWorld) location.getWorld()).removeEntity(this);
            ((StandInWorld) target.getWorld()).addEntity(this);
        }
        location = target.clone();
        target.getChunk();
        return true;
    }

    @Override
    public void setRotation(float yaw, float pitch) {
        location = new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(), yaw, pitch);
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        this.customName = name;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    @Override
    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    @Override
    public Set<String> getScoreboardTags() {
        return tags;
    }

    @Override
    public boolean addScoreboardTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    /** A persistent entity is saved with its chunk; any other is gone when the chunk unloads. */
    public boolean isPersistent() {
        return persistent;
    }

    @Override
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    @Override
    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    @Override
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public boolean isValid() {
        return !dead;
    }

    /** Takes the entity out of its world. */
    @Override
    public void remove() {
        dead = true;
        ((StandInWorld) location.getWorld()).removeEntity(this);
    }

    /** One line for the console's entities verb: type, UUID, place, name, tags, then what the kind adds. */
    String describe() {
        Location at = getLocation();
        return type + " " + id + " at " + at.getWorld().getName() + " " + at.getX() + " " + at.getY() + " " + at.getZ()
                + (customName == null ? "" : " name=\"" + customName + "\"" + (customNameVisible ? "" : " (hidden)"))
                + " tags=" + new java.util.TreeSet<>(tags) + (persistent ? "" : " not-persistent") + (gravity ? "" : " no-gravity")
                + (invulnerable ? " invulnerable" : "") + (silent ? " silent" : "");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + type + ", uuid=" + id + "}";
    }
}
