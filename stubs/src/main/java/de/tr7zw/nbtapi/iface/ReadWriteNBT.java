/* Stand-in: part of the NBT-API stand-in used to build and run YukiNoaAPI here (not the real library). */
package de.tr7zw.nbtapi.iface;

/** A compound tag that can be read and written. */
public interface ReadWriteNBT {
    void mergeCompound(ReadWriteNBT other);

    String getString(String key);

    Double getDouble(String key);

    void setDouble(String key, Double value);
}
