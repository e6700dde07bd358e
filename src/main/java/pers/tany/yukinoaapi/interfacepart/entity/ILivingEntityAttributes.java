/*
 * Reads and writes the base max-health and movement-speed values of a living entity. It uses the
 * Bukkit attribute API when AttributeLookup finds it, and the entity's NBT attribute list
 * otherwise.
 */
package pers.tany.yukinoaapi.interfacepart.entity;

import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;

public interface ILivingEntityAttributes {
    static double getMaxHealth(LivingEntity entity) {
        if (AttributeLookup.available()) {
            AttributeInstance instance = AttributeLookup.instance(entity, AttributeLookup.maxHealth());
            // Returns the base value without modifiers. -1 signals that no attribute instance or
            // NBT entry was found.
            return instance == null ? -1 : instance.getBaseValue();
        }
        return LegacyAttributeNbt.getBase(entity, LegacyAttributeNbt.MAX_HEALTH, -1);
    }

    static void setMaxHealth(LivingEntity entity, double health) {
        // Defaults to also resetting the current health.
        setMaxHealth(entity, health, true);
    }

    static void setMaxHealth(LivingEntity entity, double health, boolean respectBukkit) {
        if (AttributeLookup.available()) {
            AttributeInstance instance = AttributeLookup.instance(entity, AttributeLookup.maxHealth());
            if (instance != null) {
                instance.setBaseValue(health);
                if (respectBukkit) {
                    // getValue includes modifiers, so health is set to the new effective maximum.
                    // A missing instance makes the whole call a no-op.
                    entity.setHealth(instance.getValue());
                }
            }
        } else {
            LegacyAttributeNbt.setBase(entity, LegacyAttributeNbt.MAX_HEALTH, health);
            if (respectBukkit) {
                // In this branch, health is read back through getMaxHealth after the NBT write.
                entity.setHealth(entity.getMaxHealth());
            }
        }
    }

    static double getMovementSpeed(LivingEntity entity) {
        if (AttributeLookup.available()) {
            AttributeInstance instance = AttributeLookup.instance(entity, AttributeLookup.movementSpeed());
            // 0 means that no instance or entry was found, and setMovementSpeed likewise does
            // nothing in that case.
            return instance == null ? 0 : instance.getBaseValue();
        }
        return LegacyAttributeNbt.getBase(entity, LegacyAttributeNbt.MOVEMENT_SPEED, 0);
    }

    static void setMovementSpeed(LivingEntity entity, double speed) {
        if (AttributeLookup.available()) {
            AttributeInstance instance = AttributeLookup.instance(entity, AttributeLookup.movementSpeed());
            if (instance != null) {
                instance.setBaseValue(speed);
            }
        } else {
            LegacyAttributeNbt.setBase(entity, LegacyAttributeNbt.MOVEMENT_SPEED, speed);
        }
    }
}
