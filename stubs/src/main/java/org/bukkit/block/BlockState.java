/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

/** What a block was when the state was taken. */
public interface BlockState {
    Block getBlock();

    Material getType();

    Location getLocation();
}
