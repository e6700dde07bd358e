/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.configuration.serialization;

import java.util.Map;

/** An object that a configuration stores as a map; the class also offers static deserialize(Map). */
public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
