/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** What a plug-in's plugin.yml says: name, version, main class, commands and dependencies. */
public final class PluginDescriptionFile {
    private final Map<String, Object> map;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Object data = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        // Only name and main are checked here; Bukkit also rejects a plugin.yml with no version,
        // which this stub accepts, and getVersion then gives an empty string.
        if (!(data instanceof Map) || !((Map<?, ?>) data).containsKey("name") || !((Map<?, ?>) data).containsKey("main")) {
            throw new InvalidDescriptionException("plugin.yml needs a name and a main class");
        }
        this.map = (Map<String, Object>) data;
    }

    public String getName() {
        return String.valueOf(map.get("name"));
    }

    public String getVersion() {
        return String.valueOf(map.getOrDefault("version", ""));
    }

    public String getMain() {
        return String.valueOf(map.get("main"));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        if (map.get("commands") instanceof Map) {
            ((Map<String, Object>) map.get("commands")).forEach((name, value) ->
                    out.put(name, value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>()));
        }
        return out;
    }

    public List<String> getDepend() {
        return list("depend");
    }

    public List<String> getSoftDepend() {
        return list("softdepend");
    }

    private List<String> list(String key) {
        List<String> out = new ArrayList<>();
        if (map.get(key) instanceof List) {
            ((List<?>) map.get(key)).forEach(o -> out.add(String.valueOf(o)));
        }
        return out;
    }
}
