/* Stand-in: part of the NBT-API stand-in used to build and run YukiNoaAPI here (not the real library). */
package de.tr7zw.nbtapi;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import de.tr7zw.nbtapi.iface.ReadWriteNBT;

/**
 * A compound tag held as an ordered map: values are String, Byte, Short, Integer, Long, Float, Double, int[],
 * List and nested Map (a compound). toString() gives its SNBT.
 */
public class NBTCompound implements ReadWriteNBT {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    protected final Map<String, Object> data = new LinkedHashMap<>();

    /** Merges the other compound in: nested compounds are merged, every other value is replaced. */
    @Override
    public void mergeCompound(ReadWriteNBT other) {
        merge(data, ((NBTCompound) other).data);
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<String, Object> from) {
        from.forEach((key, value) -> {
            if (value instanceof Map && into.get(key) instanceof Map) {
                merge((Map<String, Object>) into.get(key), (Map<String, Object>) value);
            } else {
                into.put(key, value);
            }
        });
    }

    @Override
    public String toString() {
        return snbt(data);
    }

    private static String snbt(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            ((Map<?, ?>) value).forEach((key, item) -> out.append(out.length() > 1 ? "," : "")
                    .append(PLAIN_KEY.matcher(key.toString()).matches() ? key : quote(key.toString()))
                    .append(':').append(snbt(item)));
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            ((List<?>) value).forEach(item -> out.append(out.length() > 1 ? "," : "").append(snbt(item)));
            return out.append(']').toString();
        }
        if (value instanceof int[]) {
            StringBuilder out = new StringBuilder("[I;");
            for (int i : (int[]) value) {
                out.append(out.length() > 3 ? "," : "").append(i);
            }
            return out.append(']').toString();
        }
        if (value instanceof String) {
            return quote((String) value);
        }
        String suffix = value instanceof Byte ? "b" : value instanceof Short ? "s" : value instanceof Long ? "L"
                : value instanceof Float ? "f" : value instanceof Double ? "d" : "";
        return value + suffix;
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
