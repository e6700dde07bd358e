/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.BlockIterator;

/** A mob, an armor stand or a player: health up to its max health attribute, attributes, eyes and AI. */
public class StandInLivingEntity extends StandInEntity implements LivingEntity {
    private final Map<Attribute, StandInAttribute> attributes = new ConcurrentHashMap<>();
    private volatile double health = Attribute.MAX_HEALTH.getDefaultValue();
    private boolean ai = true;
    private boolean removeWhenFarAway = true;

    StandInLivingEntity(EntityType type, Location location) {
        super(type, location);
    }

    StandInLivingEntity(EntityType type, java.util.UUID id, Location location) {
        super(type, id, location);
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, StandInAttribute::new);
    }

    @Override
    public double getHealth() {
        return health;
    }

    /** From 0 to the max health. */
    @Override
    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + "(" + health + ")");
        }
        this.health = health;
    }

    @Override
    public double getMaxHealth() {
        return getAttribute(Attribute.MAX_HEALTH).getValue();
    }

    @Override
    public Location getEyeLocation() {
        Location eye = getLocation();
        return new Location(eye.getWorld(), eye.getX(), eye.getY() + 1.62, eye.getZ(), eye.getYaw(), eye.getPitch());
    }

    /** True when no block but air lies on the line from these eyes to the other's, in the same world. */
    @Override
    public boolean hasLineOfSight(Entity other) {
        Location from = getEyeLocation();
        Location to = other instanceof LivingEntity ? ((LivingEntity) other).getEyeLocation() : other.getLocation();
        if (from.getWorld() != to.getWorld()) {
            return false;
        }
        from.setDirection(new org.bukkit.util.Vector(to.getX() - from.getX(), to.getY() - from.getY(), to.getZ() - from.getZ()));
        BlockIterator blocks = new BlockIterator(from, 0, (int) Math.ceil(Math.sqrt(from.distanceSquared(to))));
        while (blocks.hasNext()) {
            if (blocks.next().getType() != Material.AIR) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setAI(boolean ai) {
        this.ai = ai;
    }

    @Override
    public void setRemoveWhenFarAway(boolean remove) {
        this.removeWhenFarAway = remove;
    }

    @Override
    String describe() {
        return super.describe() + " health=" + health + "/" + getMaxHealth() + (ai ? "" : " no-ai")
                + (removeWhenFarAway ? "" : " kept-when-far");
    }
}
