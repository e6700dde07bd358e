/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit;

/** A namespaced id such as minecraft:zombie. */
public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    /** A key from "namespace:key", or from a bare key in the minecraft namespace; null when it is no key. */
    public static NamespacedKey fromString(String text) {
        String[] parts = text.split(":", -1);
        return parts.length == 1 ? minecraft(parts[0]) : parts.length == 2 ? new NamespacedKey(parts[0], parts[1]) : null;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
