/* Stand-in: part of the NBT-API stand-in used to build and run YukiNoaAPI here (not the real library). */
package de.tr7zw.nbtapi;

import java.util.LinkedHashMap;
import java.util.Map;

import de.tr7zw.nbtapi.iface.ReadWriteNBT;
import standin.server.Snbt;

/** A compound tag held as an ordered map of SNBT values (see standin.server.Snbt); toString() gives its SNBT. */
public class NBTCompound implements ReadWriteNBT {
    protected final Map<String, Object> data;

    NBTCompound() {
        this(new LinkedHashMap<>());
    }

    NBTCompound(Map<String, Object> data) {
        this.data = data;
    }

    public boolean hasKey(String key) {
        return data.containsKey(key);
    }

    /** The text of a string tag; "" for a missing key or a tag of another type, as NBT reads it. */
    public String getString(String key) {
        return data.get(key) instanceof String ? (String) data.get(key) : "";
    }

    /** A number tag as a double; 0 for a missing key or a tag of another type. */
    public Double getDouble(String key) {
        return data.get(key) instanceof Number ? ((Number) data.get(key)).doubleValue() : 0d;
    }

    /** Merges the other compound in: nested compounds are merged, every other value is replaced. */
    @Override
    public void mergeCompound(ReadWriteNBT other) {
        merge(data, ((NBTCompound) other).data);
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<String, Object> from) {
        from.forEach((key, value) -> {
            if (value instanceof Map && into.get(key) instanceof Map) {
                Map<String, Object> copy = new LinkedHashMap<>((Map<String, Object>) into.get(key));
                merge(copy, (Map<String, Object>) value);
                into.put(key, copy);
            } else {
                into.put(key, value);
            }
        });
    }

    @Override
    public String toString() {
        return Snbt.write(data);
    }
}
