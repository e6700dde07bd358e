/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;

/** A section kept in memory; a missing value is looked up in the root's defaults under the same path. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final FileConfiguration root;
    private final String fullPath;

    protected MemorySection() {
        this.root = (FileConfiguration) this;
        this.fullPath = "";
    }

    protected MemorySection(MemorySection parent, String key) {
        this.root = parent.root;
        this.fullPath = parent.fullPath.isEmpty() ? key : parent.fullPath + separator() + key;
    }

    private char separator() {
        return root.options().pathSeparator();
    }

    private String[] split(String path) {
        return path.split(java.util.regex.Pattern.quote(String.valueOf(separator())), -1);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        return getValues(deep).keySet();
    }

    /**
     * Defaults are never merged in, even when the root has copyDefaults set; Bukkit's getValues
     * and getKeys add the default section's entries in that case.
     */
    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof MemorySection) {
                for (Map.Entry<String, Object> c : ((MemorySection) e.getValue()).getValues(true).entrySet()) {
                    out.put(e.getKey() + separator() + c.getKey(), c.getValue());
                }
            }
        }
        return out;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    /** The value stored here, without looking at the defaults. */
    private Object getOwn(String path) {
        if (path.isEmpty()) {
            return this;
        }
        String[] keys = split(path);
        MemorySection section = parentOf(keys, false);
        return section == null ? null : section.map.get(keys[keys.length - 1]);
    }

    /** The section that holds the last key of the path; missing sections on the way are made when create is set. */
    private MemorySection parentOf(String[] keys, boolean create) {
        MemorySection section = this;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = section.map.get(keys[i]);
            if (!(next instanceof MemorySection)) {
                if (!create) {
                    return null;
                }
                next = new MemorySection(section, keys[i]);
                section.map.put(keys[i], next);
            }
            section = (MemorySection) next;
        }
        return section;
    }

    /** Whether the path holds a value of its own, not one of the defaults. */
    public boolean isSet(String path) {
        // This ignores the defaults even when copyDefaults is set, whereas Bukkit's isSet then
        // counts a value found only in the defaults as set.
        return getOwn(path) != null;
    }

    @Override
    public Object get(String path) {
        Object own = getOwn(path);
        if (own != null) {
            return own;
        }
        FileConfiguration defaults = root.getDefaults();
        if (defaults == null) {
            return null;
        }
        return defaults.get(fullPath.isEmpty() ? path : fullPath + separator() + path);
    }

    @Override
    public Object get(String path, Object def) {
        Object value = get(path);
        return value == null ? def : value;
    }

    @Override
    public void set(String path, Object value) {
        String[] keys = split(path);
        MemorySection section = parentOf(keys, value != null);
        if (section == null) {
            return;
        }
        String key = keys[keys.length - 1];
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof Map) {
            MemorySection child = (MemorySection) section.createSection(key);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                child.set(String.valueOf(e.getKey()), e.getValue());
            }
        } else {
            section.map.put(key, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        String[] keys = split(path);
        MemorySection section = parentOf(keys, true);
        MemorySection child = new MemorySection(section, keys[keys.length - 1]);
        section.map.put(keys[keys.length - 1], child);
        return child;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, 0);
    }

    @Override
    public double getDouble(String path, double def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object o : (List<?>) value) {
                // Any non-null value that is not a map or list is kept through toString. Bukkit
                // keeps only strings and primitive wrappers such as numbers, booleans and
                // characters.
                if (o != null && !(o instanceof Map) && !(o instanceof List)) {
                    out.add(o.toString());
                }
            }
        }
        return out;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "']";
    }

    /** Plain maps and lists of this section, for writing out. */
    protected static Map<String, Object> toPlain(MemorySection section, java.util.function.Function<Object, Object> leaf) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : section.map.entrySet()) {
            Object v = e.getValue();
            out.put(e.getKey(), v instanceof MemorySection ? toPlain((MemorySection) v, leaf) : leaf.apply(v));
        }
        return out;
    }
}
