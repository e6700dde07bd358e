/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.block;

public enum Biome {
    PLAINS, FOREST, DESERT
}
