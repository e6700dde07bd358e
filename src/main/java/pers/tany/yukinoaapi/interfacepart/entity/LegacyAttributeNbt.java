/*
 * Reads and writes the Base value of one entry in an entity's Attributes NBT list through NBT-API,
 * as the fallback when the attribute API is unavailable.
 */
package pers.tany.yukinoaapi.interfacepart.entity;

import de.tr7zw.nbtapi.NBTCompoundList;
import de.tr7zw.nbtapi.NBTEntity;
import de.tr7zw.nbtapi.iface.ReadWriteNBT;

import org.bukkit.entity.LivingEntity;

final class LegacyAttributeNbt {
    static final String MAX_HEALTH = "generic.maxHealth";
    static final String MOVEMENT_SPEED = "generic.movementSpeed";

    private LegacyAttributeNbt() {
    }

    static double getBase(LivingEntity entity, String attribute, double fallback) {
        ReadWriteNBT item = find(entity, attribute);
        // A missing entry yields the caller's fallback on reads and makes setBase do nothing.
        return item == null ? fallback : item.getDouble("Base");
    }

    static void setBase(LivingEntity entity, String attribute, double value) {
        ReadWriteNBT item = find(entity, attribute);
        if (item != null) {
            item.setDouble("Base", value);
        }
    }

    private static ReadWriteNBT find(LivingEntity entity, String attribute) {
        NBTEntity nbtEntity = new NBTEntity(entity);
        NBTCompoundList attributes = nbtEntity.getCompoundList("Attributes");
        // Any attribute other than MAX_HEALTH maps to the movement-speed snake-case id. Substring
        // matching also accepts prefixed names such as "minecraft:generic.max_health", and the
        // first match is returned.
        String snake = attribute.equals(MAX_HEALTH) ? "generic.max_health" : "generic.movement_speed";
        for (ReadWriteNBT item : attributes) {
            String id = item.getString("Name");
            if (id.contains(attribute) || id.contains(snake)) {
                return item;
            }
        }
        return null;
    }
}
