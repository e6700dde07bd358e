/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.entity;

import org.bukkit.NamespacedKey;

public enum EntityType {
    PLAYER, ARMOR_STAND, TEXT_DISPLAY, ZOMBIE, PIG, COW, ITEM;

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase());
    }
}
