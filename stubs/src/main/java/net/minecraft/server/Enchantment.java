/* Stand-in: part of the in-memory server's internals that YukiNoaAPI's NMSUtil finds by reflection (not the real server). */
package net.minecraft.server;

import standin.server.StandInEntity;

/** An enchantment of the server, behind a Bukkit enchantment. */
public class Enchantment {
    private final org.bukkit.enchantments.Enchantment enchantment;

    public Enchantment(org.bukkit.enchantments.Enchantment enchantment) {
        this.enchantment = enchantment;
    }

    /**
     * The name with the level, as an item's tooltip shows it ("Sharpness enchantment.level.0"): the words of the
     * key, each capitalized; the stand-in has no translations, so the level shows as its key.
     */
    public IChatBaseComponent d(int level) {
        String name = StandInEntity.shownName(enchantment.getKey().getKey());
        return new IChatBaseComponent(level == 1 && enchantment.getMaxLevel() == 1 ? name
                : name + " enchantment.level." + level);
    }
}
