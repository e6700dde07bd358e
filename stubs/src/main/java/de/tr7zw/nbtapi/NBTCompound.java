/* Stand-in: part of the NBT-API stand-in used to build and run YukiNoaAPI here (not the real library). */
package de.tr7zw.nbtapi;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.tr7zw.nbtapi.iface.ReadWriteNBT;
import standin.server.Snbt;

/** A compound tag held as an ordered map of SNBT values (see standin.server.Snbt); toString() gives its SNBT. */
public class NBTCompound implements ReadWriteNBT {
    protected final Map<String, Object> data;
    private final Runnable changed;

    NBTCompound() {
        this(new LinkedHashMap<>());
    }

    NBTCompound(Map<String, Object> data) {
        this(data, () -> { });
    }

    /** A compound whose changes are told to what holds it, such as an entity that takes them over. */
    NBTCompound(Map<String, Object> data, Runnable changed) {
        this.data = data;
        this.changed = changed;
    }

    public boolean hasKey(String key) {
        return data.containsKey(key);
    }

    /** The text of a string tag; "" for a missing key or a tag of another type, as NBT reads it. */
    @Override
    public String getString(String key) {
        return data.get(key) instanceof String ? (String) data.get(key) : "";
    }

    /** A number tag as a double; 0 for a missing key or a tag of another type. */
    @Override
    public Double getDouble(String key) {
        return data.get(key) instanceof Number ? ((Number) data.get(key)).doubleValue() : 0d;
    }

    @Override
    public void setDouble(String key, Double value) {
        data.put(key, value);
        changed.run();
    }

    /** The list of compounds under the key; an empty one when there is none. */
    @SuppressWarnings("unchecked")
    public NBTCompoundList getCompoundList(String key) {
        Object list = data.get(key);
        return new NBTCompoundList(list instanceof List ? (List<Map<String, Object>>) list : List.of(), changed);
    }

    /** Merges the other compound in: nested compounds are merged, every other value is replaced. */
    @Override
    public void mergeCompound(ReadWriteNBT other) {
        merge(data, ((NBTCompound) other).data);
        changed.run();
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
