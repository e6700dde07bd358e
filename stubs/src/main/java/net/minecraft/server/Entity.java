/* Stand-in: part of the in-memory server's internals that YukiNoaAPI's NMSUtil finds by reflection (not the real server). */
package net.minecraft.server;

import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;

import de.tr7zw.nbtapi.NBT;
import de.tr7zw.nbtapi.NBTEntity;
import standin.server.Snbt;

/** The server's side of a Bukkit entity: its NBT, read from and written to the entity, and its names. */
public class Entity {
    private final org.bukkit.entity.Entity entity;

    public Entity(org.bukkit.entity.Entity entity) {
        this.entity = entity;
    }

    /** Fills the tag with the entity's NBT, the same that NBT-API gives for it. */
    @SuppressWarnings("unchecked")
    public NBTTagCompound save(NBTTagCompound tag) {
        tag.data.putAll((Map<String, Object>) Snbt.parse(new NBTEntity(entity).toString()));
        return tag;
    }

    /** Applies the tag to the entity: attributes, custom name, tags, health (up to the max health), place and rotation. */
    public void load(NBTTagCompound tag) {
        Map<String, Object> data = tag.data;
        new NBTEntity(entity).mergeCompound(NBT.parseNBT(tag.toString()));
        if (data.get("CustomName") instanceof String name) {
            entity.setCustomName(name);
        }
        if (data.get("Tags") instanceof List<?> tags) {
            entity.getScoreboardTags().clear();
            tags.forEach(each -> entity.addScoreboardTag(each.toString()));
        }
        if (entity instanceof LivingEntity living && data.get("Health") instanceof Number health) {
            living.setHealth(Math.max(0, Math.min(health.doubleValue(), living.getMaxHealth())));
        }
        if (data.get("Pos") instanceof List<?> pos && data.get("Rotation") instanceof List<?> rotation) {
            entity.teleport(new Location(entity.getWorld(), ((Number) pos.get(0)).doubleValue(), ((Number) pos.get(1)).doubleValue(),
                    ((Number) pos.get(2)).doubleValue(), ((Number) rotation.get(0)).floatValue(), ((Number) rotation.get(1)).floatValue()));
        }
    }

    public IChatBaseComponent getName() {
        return new IChatBaseComponent(entity.getName());
    }

    public IChatBaseComponent getDisplayName() {
        return new IChatBaseComponent(entity.getName());
    }

    /** The id the entity is saved under ("minecraft:zombie"). */
    public String getSaveID() {
        return entity.getType().getKey().toString();
    }
}
