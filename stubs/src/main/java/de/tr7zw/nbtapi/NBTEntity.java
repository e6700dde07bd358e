/* Stand-in: part of the NBT-API stand-in used to build and run YukiNoaAPI here (not the real library). */
package de.tr7zw.nbtapi;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/** An entity's NBT, read from the entity when made: id, position, motion, rotation, UUID, custom name and tags. */
public class NBTEntity extends NBTCompound {
    public NBTEntity(Entity entity) {
        Location at = entity.getLocation();
        UUID id = entity.getUniqueId();
        data.put("id", entity.getType().getKey().toString());
        data.put("Pos", List.of(at.getX(), at.getY(), at.getZ()));
        data.put("Motion", List.of(entity.getVelocity().getX(), entity.getVelocity().getY(), entity.getVelocity().getZ()));
        data.put("Rotation", List.of(at.getYaw(), at.getPitch()));
        data.put("UUID", new int[]{(int) (id.getMostSignificantBits() >> 32), (int) id.getMostSignificantBits(),
                (int) (id.getLeastSignificantBits() >> 32), (int) id.getLeastSignificantBits()});
        if (entity.getCustomName() != null) {
            data.put("CustomName", entity.getCustomName());
        }
        if (!entity.getScoreboardTags().isEmpty()) {
            data.put("Tags", new ArrayList<>(entity.getScoreboardTags()));
        }
    }
}
