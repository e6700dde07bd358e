/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package de.tr7zw.nbtapi.iface;

public interface ReadWriteItemNBT extends ReadWriteNBT {
}
