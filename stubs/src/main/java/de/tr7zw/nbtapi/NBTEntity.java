/* Stand-in: part of the NBT-API stand-in used to build and run YukiNoaAPI here (not the real library). */
package de.tr7zw.nbtapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

/**
 * An entity's NBT, read from the entity when made: id, position, motion, rotation, UUID, custom name, tags, and for
 * a living entity its health and Attributes ([{Name:"minecraft:generic.max_health",Base:20.0d}, ...]). A Base
 * written into Attributes is set on the entity at once, as NBT-API writes through to the entity.
 */
public class NBTEntity extends NBTCompound {
    public NBTEntity(Entity entity) {
        this(entity, new LinkedHashMap<>());
    }

    private NBTEntity(Entity entity, Map<String, Object> data) {
        super(data, () -> applyAttributes(entity, data));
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
        if (entity instanceof LivingEntity) {
            data.put("Health", (float) ((LivingEntity) entity).getHealth());
            List<Map<String, Object>> attributes = new ArrayList<>();
            for (Attribute attribute : Attribute.values()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("Name", "minecraft:generic." + attribute.name().toLowerCase(Locale.ROOT));
                item.put("Base", ((LivingEntity) entity).getAttribute(attribute).getBaseValue());
                attributes.add(item);
            }
            data.put("Attributes", attributes);
        }
    }

    @SuppressWarnings("unchecked")
    private static void applyAttributes(Entity entity, Map<String, Object> data) {
        if (!(entity instanceof LivingEntity) || !(data.get("Attributes") instanceof List)) {
            return;
        }
        for (Map<String, Object> item : (List<Map<String, Object>>) data.get("Attributes")) {
            String name = String.valueOf(item.get("Name")).replace("minecraft:", "").replace("generic.", "");
            for (Attribute attribute : Attribute.values()) {
                if (attribute.name().equalsIgnoreCase(name) && item.get("Base") instanceof Number) {
                    ((LivingEntity) entity).getAttribute(attribute).setBaseValue(((Number) item.get("Base")).doubleValue());
                }
            }
        }
    }
}
