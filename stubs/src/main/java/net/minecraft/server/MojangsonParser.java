/* Stand-in: part of the in-memory server's internals that YukiNoaAPI's NMSUtil finds by reflection (not the real server). */
package net.minecraft.server;

import java.util.Map;

import standin.server.Snbt;

/** Reads SNBT text into a compound tag. */
public final class MojangsonParser {
    private MojangsonParser() {
    }

    /** The compound the text holds; IllegalArgumentException when it is no SNBT compound. */
    public static NBTTagCompound parse(String snbt) {
        if (!(Snbt.parse(snbt) instanceof Map<?, ?> map)) {
            throw new IllegalArgumentException("Not a compound: " + snbt);
        }
        NBTTagCompound tag = new NBTTagCompound();
        map.forEach((key, value) -> tag.data.put(key.toString(), value));
        return tag;
    }
}
