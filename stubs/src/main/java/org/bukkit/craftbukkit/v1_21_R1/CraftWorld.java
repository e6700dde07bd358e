/* Stand-in: part of the in-memory server's internals that YukiNoaAPI's NMSUtil finds by reflection (not the real server). */
package org.bukkit.craftbukkit.v1_21_R1;

import org.bukkit.World;

import standin.server.StandInWorld;

/** A Bukkit world with its server-side handle. */
public abstract class CraftWorld implements World {
    public net.minecraft.server.World getHandle() {
        return new net.minecraft.server.World((StandInWorld) this);
    }
}
