/* Stand-in: part of the in-memory server's internals that YukiNoaAPI's NMSUtil finds by reflection (not the real server). */
package org.bukkit.craftbukkit.v1_21_R1.enchantments;

import org.bukkit.enchantments.Enchantment;

/** A Bukkit enchantment with its server-side handle. */
public class CraftEnchantment extends Enchantment {
    public CraftEnchantment(String key, String name, int maxLevel) {
        super(key, name, maxLevel);
    }

    public net.minecraft.server.Enchantment getHandle() {
        return new net.minecraft.server.Enchantment(this);
    }
}
