/* Stand-in: part of the in-memory server's internals that YukiNoaAPI's NMSUtil finds by reflection (not the real server). */
package org.bukkit.craftbukkit.v1_21_R1.entity;

import org.bukkit.entity.Entity;

/** A Bukkit entity with its server-side handle. */
public abstract class CraftEntity implements Entity {
    public net.minecraft.server.Entity getHandle() {
        return new net.minecraft.server.Entity(this);
    }
}
