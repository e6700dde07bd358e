/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.attribute;

/** The attributes of living entities, by their names on a 1.21.3+ server, with their defaults. */
public enum Attribute {
    MAX_HEALTH(20), MOVEMENT_SPEED(0.7), ATTACK_DAMAGE(1), ARMOR(0);

    private final double defaultValue;

    Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }
}
