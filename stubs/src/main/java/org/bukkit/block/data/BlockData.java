/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.block.data;

import org.bukkit.Material;

/** A block's type with its state properties, as text like minecraft:chest[facing=north]. */
public interface BlockData {
    Material getMaterial();

    String getAsString();
}
