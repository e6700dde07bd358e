/* Stand-in: part of the NBT-API stand-in used to build and run YukiNoaAPI here (not the real library). */
package de.tr7zw.nbtapi;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import de.tr7zw.nbtapi.iface.ReadWriteNBT;

/** A list of compounds inside a compound; a change to one of them is a change to the compound that holds the list. */
public class NBTCompoundList implements Iterable<ReadWriteNBT> {
    private final List<Map<String, Object>> items;
    private final Runnable changed;

    NBTCompoundList(List<Map<String, Object>> items, Runnable changed) {
        this.items = items;
        this.changed = changed;
    }

    public int size() {
        return items.size();
    }

    @Override
    public Iterator<ReadWriteNBT> iterator() {
        return items.stream().map(item -> (ReadWriteNBT) new NBTCompound(item, changed)).iterator();
    }
}
