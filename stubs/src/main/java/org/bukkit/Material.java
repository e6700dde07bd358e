/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit;

/** The item and block types this stand-in knows; the per-colour names of a modern server. */
public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, OAK_LOG, GLASS, GLASS_PANE, CHEST, DIAMOND, IRON_INGOT, GOLD_INGOT, STICK,
    DIAMOND_SWORD(1), IRON_SWORD(1), BOW(1), ENDER_PEARL(16), APPLE, BREAD, COOKED_BEEF, GOLDEN_APPLE, CARROT,
    PLAYER_HEAD, ARMOR_STAND(16), PAPER, BOOK, NAME_TAG,
    WHITE_WOOL, ORANGE_WOOL, MAGENTA_WOOL, LIGHT_BLUE_WOOL, YELLOW_WOOL, LIME_WOOL, PINK_WOOL, GRAY_WOOL,
    LIGHT_GRAY_WOOL, CYAN_WOOL, PURPLE_WOOL, BLUE_WOOL, BROWN_WOOL, GREEN_WOOL, RED_WOOL, BLACK_WOOL,
    WHITE_STAINED_GLASS_PANE, ORANGE_STAINED_GLASS_PANE, MAGENTA_STAINED_GLASS_PANE, LIGHT_BLUE_STAINED_GLASS_PANE,
    YELLOW_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, PINK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE,
    LIGHT_GRAY_STAINED_GLASS_PANE, CYAN_STAINED_GLASS_PANE, PURPLE_STAINED_GLASS_PANE, BLUE_STAINED_GLASS_PANE,
    BROWN_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE;

    private final int maxStack;

    Material() {
        this(64);
    }

    Material(int maxStack) {
        this.maxStack = maxStack;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    /** The material of exactly that name; null when there is none. */
    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The material of a name such as DIAMOND_SWORD, diamond_sword or minecraft:diamond_sword; null when there is none. */
    public static Material matchMaterial(String name) {
        String plain = name.startsWith("minecraft:") ? name.substring("minecraft:".length()) : name;
        try {
            return valueOf(plain.toUpperCase(java.util.Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase());
    }
}
