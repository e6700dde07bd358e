/*
 * Resolves the max-health and movement-speed Attribute constants once by reflection, so callers
 * can choose between the attribute API and a fallback. available() must be checked before
 * instance() is used.
 */
package pers.tany.yukinoaapi.interfacepart.entity;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;

final class AttributeLookup {
    private static final Object MAX_HEALTH;
    private static final Object MOVEMENT_SPEED;

    static {
        Object maxHealth = null;
        Object movementSpeed = null;
        try {
            Class<?> attributeClass = Class.forName("org.bukkit.attribute.Attribute");
            maxHealth = constant(attributeClass, "MAX_HEALTH", "GENERIC_MAX_HEALTH");
            movementSpeed = constant(attributeClass, "MOVEMENT_SPEED", "GENERIC_MOVEMENT_SPEED");
            // Probing getAttribute makes the whole lookup fail, leaving both constants null, when
            // the method is absent even though the enum exists.
            LivingEntity.class.getMethod("getAttribute", attributeClass);
        } catch (Throwable ignored) {
            maxHealth = null;
            movementSpeed = null;
        }
        MAX_HEALTH = maxHealth;
        MOVEMENT_SPEED = movementSpeed;
    }

    private AttributeLookup() {
    }

    static boolean available() {
        return MAX_HEALTH != null && MOVEMENT_SPEED != null;
    }

    static Object maxHealth() {
        return MAX_HEALTH;
    }

    static Object movementSpeed() {
        return MOVEMENT_SPEED;
    }

    /**
     * The constant is held as Object and cast to Attribute only here.
     */
    static AttributeInstance instance(LivingEntity livingEntity, Object attribute) {
        return livingEntity.getAttribute((Attribute) attribute);
    }

    /**
     * Names are tried in order, so MAX_HEALTH is preferred over GENERIC_MAX_HEALTH. If no name
     * exists, the exception carries the first name.
     */
    private static Object constant(Class<?> attributeClass, String... names) throws ReflectiveOperationException {
        for (String name : names) {
            try {
                return attributeClass.getField(name).get(null);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(names[0]);
    }
}
