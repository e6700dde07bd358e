/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.configuration.serialization;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Maps aliases to serializable classes and rebuilds objects from their maps. */
public final class ConfigurationSerialization {
    public static final String SERIALIZED_TYPE_KEY = "==";
    private static final Map<String, Class<? extends ConfigurationSerializable>> ALIASES = new ConcurrentHashMap<>();

    private ConfigurationSerialization() {
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> type) {
        ALIASES.put(getAlias(type), type);
    }

    public static String getAlias(Class<?> type) {
        return type.getName();
    }

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        String alias = String.valueOf(args.get(SERIALIZED_TYPE_KEY));
        Class<? extends ConfigurationSerializable> type = ALIASES.get(alias);
        try {
            if (type == null) {
                type = Class.forName(alias).asSubclass(ConfigurationSerializable.class);
            }
            Method method = type.getMethod("deserialize", Map.class);
            return (ConfigurationSerializable) method.invoke(null, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalArgumentException("Cannot deserialize " + alias, e);
        }
    }
}
