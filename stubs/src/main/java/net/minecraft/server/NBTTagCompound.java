/* Stand-in: part of the in-memory server's internals that YukiNoaAPI's NMSUtil finds by reflection (not the real server). */
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.Snbt;

/** A compound tag: an ordered map of SNBT values (see standin.server.Snbt); toString() gives its SNBT. */
public class NBTTagCompound {
    final Map<String, Object> data = new LinkedHashMap<>();

    public NBTTagCompound() {
    }

    @Override
    public String toString() {
        return Snbt.write(data);
    }
}
