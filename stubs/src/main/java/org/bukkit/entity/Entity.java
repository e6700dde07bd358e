/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.util.Vector;

public interface Entity {
    EntityType getType();

    UUID getUniqueId();

    String getName();

    Location getLocation();

    Vector getVelocity();

    World getWorld();

    boolean teleport(Location location);

    boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause);

    void setRotation(float yaw, float pitch);

    String getCustomName();

    void setCustomName(String name);

    void setCustomNameVisible(boolean visible);

    Set<String> getScoreboardTags();

    boolean addScoreboardTag(String tag);

    void setPersistent(boolean persistent);

    void setGravity(boolean gravity);

    void setInvulnerable(boolean invulnerable);

    void setSilent(boolean silent);

    boolean isDead();

    boolean isValid();

    void remove();
}
