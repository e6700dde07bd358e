/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/** A material and its state properties; the stand-in knows no block's allowed states, so it keeps any it is given. */
final class StandInBlockData implements BlockData {
    private final Material material;
    private final Map<String, String> properties;

    StandInBlockData(Material material, Map<String, String> properties) {
        this.material = material;
        this.properties = new TreeMap<>(properties);
    }

    /** Reads minecraft:chest[facing=north,waterlogged=false] (the namespace may be left out). */
    static StandInBlockData parse(String text) {
        int open = text.indexOf('[');
        Material material = Material.matchMaterial(open < 0 ? text : text.substring(0, open));
        if (material == null || open >= 0 && !text.endsWith("]")) {
            throw new IllegalArgumentException("Could not parse data: " + text);
        }
        Map<String, String> properties = new TreeMap<>();
        if (open >= 0 && text.length() > open + 2) {
            for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
                String[] parts = pair.split("=", 2);
                if (parts.length != 2 || parts[0].isBlank()) {
                    throw new IllegalArgumentException("Could not parse data: " + text);
                }
                properties.put(parts[0].trim(), parts[1].trim());
            }
        }
        return new StandInBlockData(material, properties);
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public String getAsString() {
        // Only the properties that were given are written, in key order, unlike a server, which
        // writes every state the block has, such as
        // minecraft:chest[facing=north,type=single,waterlogged=false].
        StringBuilder out = new StringBuilder(material.getKey().toString());
        properties.forEach((key, value) -> out.append(out.indexOf("[") < 0 ? "[" : ",").append(key).append('=').append(value));
        return properties.isEmpty() ? out.toString() : out.append(']').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInBlockData && ((StandInBlockData) o).material == material
                && ((StandInBlockData) o).properties.equals(properties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(material, properties);
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
