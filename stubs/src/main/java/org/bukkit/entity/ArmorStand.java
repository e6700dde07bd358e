/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
    void setVisible(boolean visible);

    void setArms(boolean arms);

    void setBasePlate(boolean basePlate);

    void setMarker(boolean marker);
}
