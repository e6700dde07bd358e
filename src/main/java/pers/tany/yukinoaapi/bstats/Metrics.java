/*
 * bStats metrics for the plugin: a thin class over bStats' own Metrics, which the build shades and
 * relocates. bStats reads its own config file, so its switch there decides whether data is sent.
 */
package pers.tany.yukinoaapi.bstats;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * bStats 统计
 */
public class Metrics {
    private final org.bstats.bukkit.Metrics metrics;

    public Metrics(JavaPlugin plugin, int serviceId) {
        this.metrics = new org.bstats.bukkit.Metrics(plugin, serviceId);
    }
}
