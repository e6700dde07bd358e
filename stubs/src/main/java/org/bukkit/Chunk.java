/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {
    World getWorld();

    int getX();

    int getZ();

    Entity[] getEntities();
}
