/* Stand-in: the HolographicDisplays plug-in, so that a server has it installed (not the real plug-in). */
package com.gmail.filoghost.holographicdisplays;

import org.bukkit.plugin.java.JavaPlugin;

/** Loaded from the small jar stubs/ builds (plugin.yml only); the API it stands for is HologramsAPI, in memory. */
public class HolographicDisplays extends JavaPlugin {
}
