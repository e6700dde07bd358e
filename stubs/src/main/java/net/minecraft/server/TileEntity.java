/* Stand-in: part of the in-memory server's internals that YukiNoaAPI's NMSUtil finds by reflection (not the real server). */
package net.minecraft.server;

import java.util.Map;
import java.util.Set;

/** A block entity: the NBT the world keeps for its block. */
public class TileEntity {
    private static final Set<String> PLACE = Set.of("id", "x", "y", "z");
    private final Map<String, Object> data;

    TileEntity(Map<String, Object> data) {
        this.data = data;
    }

    /** Fills the tag with the block entity's NBT. */
    public NBTTagCompound save(NBTTagCompound tag) {
        tag.data.putAll(data);
        return tag;
    }

    /** Takes the tag's data in place of the block entity's own; its id and position stay those of its block. */
    public void load(NBTTagCompound tag) {
        data.keySet().retainAll(PLACE);
        tag.data.forEach((key, value) -> {
            if (!PLACE.contains(key)) {
                data.put(key, value);
            }
        });
    }
}
