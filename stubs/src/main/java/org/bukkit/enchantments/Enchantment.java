/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.enchantments;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;

/** An enchantment type; the stand-in knows a few common ones, each made as the server's CraftEnchantment. */
public class Enchantment {
    private static final List<Enchantment> ALL = new ArrayList<>();
    public static final Enchantment SHARPNESS = new org.bukkit.craftbukkit.v1_21_R1.enchantments.CraftEnchantment("sharpness", "DAMAGE_ALL", 5);
    public static final Enchantment UNBREAKING = new org.bukkit.craftbukkit.v1_21_R1.enchantments.CraftEnchantment("unbreaking", "DURABILITY", 3);
    public static final Enchantment EFFICIENCY = new org.bukkit.craftbukkit.v1_21_R1.enchantments.CraftEnchantment("efficiency", "DIG_SPEED", 5);
    public static final Enchantment PROTECTION = new org.bukkit.craftbukkit.v1_21_R1.enchantments.CraftEnchantment("protection", "PROTECTION_ENVIRONMENTAL", 4);

    private final NamespacedKey key;
    private final String name;
    private final int maxLevel;

    protected Enchantment(String key, String name, int maxLevel) {
        this.key = NamespacedKey.minecraft(key);
        this.name = name;
        this.maxLevel = maxLevel;
        ALL.add(this);
    }

    public NamespacedKey getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public static Enchantment getByName(String name) {
        for (Enchantment e : ALL) {
            if (e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }

    public static Enchantment getByKey(NamespacedKey key) {
        for (Enchantment e : ALL) {
            if (e.key.equals(key)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Lists only the instances this class has collected, in creation order, with the four
     * constants first. Bukkit's values() lists every enchantment in the server's registry.
     */
    public static Enchantment[] values() {
        return ALL.toArray(new Enchantment[0]);
    }

    @Override
    public String toString() {
        return "Enchantment[" + name + "]";
    }
}
