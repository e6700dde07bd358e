/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public interface LivingEntity extends Entity {
    Location getEyeLocation();

    AttributeInstance getAttribute(Attribute attribute);

    double getHealth();

    void setHealth(double health);

    double getMaxHealth();

    boolean hasLineOfSight(Entity other);

    void setAI(boolean ai);

    void setRemoveWhenFarAway(boolean remove);
}
