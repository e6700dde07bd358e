/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.plugin;

/** How strongly a provider wants to be the one a service is looked up as. */
public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
