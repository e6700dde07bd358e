/*
 * Builds stained glass pane items from a colour id of 0–15 on servers with and without per-colour
 * materials. When the class loads, each of the 16 names is resolved once into RESOLVED_MATERIALS,
 * and the single legacy pane material is looked up as well. getGlassPane(int) uses the per-colour
 * entry first. Otherwise it falls back to the legacy material with the colour id as its data
 * value. Every other public method funnels into getGlassPane(int).
 */
package pers.tany.yukinoaapi.realizationpart.item;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

import pers.tany.yukinoaapi.interfacepart.builder.IItemBuilder;
import pers.tany.yukinoaapi.realizationpart.builder.ItemBuilder;

/**
 * 染色玻璃板工具类
 */
public final class GlassPaneUtil {

    /**
     * 16 种玻璃板 Material 名称（索引 0-15 对应 WHITE_ → BLACK_）
     */
    private static final String[] GLASS_PANE_NAMES = {
            "WHITE_STAINED_GLASS_PANE", "ORANGE_STAINED_GLASS_PANE",
            "MAGENTA_STAINED_GLASS_PANE", "LIGHT_BLUE_STAINED_GLASS_PANE",
            "YELLOW_STAINED_GLASS_PANE", "LIME_STAINED_GLASS_PANE",
            "PINK_STAINED_GLASS_PANE", "GRAY_STAINED_GLASS_PANE",
            "LIGHT_GRAY_STAINED_GLASS_PANE", "CYAN_STAINED_GLASS_PANE",
            "PURPLE_STAINED_GLASS_PANE", "BLUE_STAINED_GLASS_PANE",
            "BROWN_STAINED_GLASS_PANE", "GREEN_STAINED_GLASS_PANE",
            "RED_STAINED_GLASS_PANE", "BLACK_STAINED_GLASS_PANE"
    };

    /**
     * 材料解析缓存数组（类加载时解析）
     */
    private static final Material[] RESOLVED_MATERIALS = new Material[16];

    /**
     * Legacy STAINED_GLASS_PANE 材料（旧版本使用 data 值区分颜色）
     */
    private static final Material LEGACY_GLASS_PANE_MATERIAL;

    static {
        // This block runs after the name and cache arrays exist because static initialisers
        // execute in source order. Index i of RESOLVED_MATERIALS mirrors index i of
        // GLASS_PANE_NAMES, so reordering the names changes which colour an id yields.
        for (int i = 0; i < 16; i++) {
            RESOLVED_MATERIALS[i] = tryGetMaterial(GLASS_PANE_NAMES[i]);
        }
        // 初始化旧版本 STAINED_GLASS_PANE
        LEGACY_GLASS_PANE_MATERIAL = tryGetMaterial("STAINED_GLASS_PANE");
    }

    /**
     * 安全获取 Material 枚举值
     * <p>名称不存在时回退到 LEGACY_ 前缀名称，仍不存在时返回 null</p>
     * @param name Material 名称
     * @return Material 枚举值，不存在时返回 null
     */
    @SuppressWarnings("deprecation")
    @Nullable
    private static Material tryGetMaterial(@Nonnull String name) {
        try {
            // Example: for "STAINED_GLASS_PANE" on an enum that only has
            // "LEGACY_STAINED_GLASS_PANE", the second lookup succeeds. The legacy field can
            // therefore be non-null even where per-colour materials also resolve.
            return Material.valueOf(name);
        } catch (IllegalArgumentException e) {
            try {
                return Material.valueOf("LEGACY_" + name);
            } catch (IllegalArgumentException ex) {
                return null;
            }
        }
    }

    /**
     * 私有构造函数，防止实例化
     */
    private GlassPaneUtil() {
        throw new UnsupportedOperationException("工具类不允许实例化");
    }

    /**
     * 根据颜色 ID 获取染色玻璃板
     * @param colorId 颜色 ID（0-15），对应 DyeColor 的 ordinal
     * @return 染色玻璃板 ItemBuilder
     */
    @Nonnull
    public static IItemBuilder getGlassPane(int colorId) {
        // The check must come before the array read, or an id of 16 or -1 would surface as
        // ArrayIndexOutOfBoundsException instead of this message.
        if (colorId < 0 || colorId > 15) {
            throw new IllegalArgumentException("颜色ID必须在 0-15 范围内，当前值：" + colorId);
        }

        // 优先使用按颜色分的 Material
        Material material = RESOLVED_MATERIALS[colorId];
        if (material != null) {
            // Per-colour materials carry the colour themselves, so no data value is passed.
            return new ItemBuilder(material);
        }

        // 降级到旧版本 STAINED_GLASS_PANE + data
        if (LEGACY_GLASS_PANE_MATERIAL != null) {
            // Example: colorId 14 with no resolved RED entry becomes the legacy pane with amount 1
            // and data 14. The short cast is lossless because the id is already limited to 0–15.
            return new ItemBuilder(LEGACY_GLASS_PANE_MATERIAL, 1, (short) colorId);
        }
        // Reached only when neither a per-colour nor the legacy material resolved. It fails loudly
        // rather than returning an unrelated item.
        throw new IllegalStateException(
                "当前服务端版本不支持染色玻璃板（colorId=" + colorId + "），请检查服务端版本与 Material 枚举是否完整");
    }

    /**
     * 根据 DyeColor 获取染色玻璃板
     * @param dyeColor 染色
     * @return 染色玻璃板 ItemBuilder
     */
    @Nonnull
    public static IItemBuilder getGlassPane(@Nonnull DyeColor dyeColor) {
        // Relies on the enum ordinal lining up with the name table; any ordinal outside 0–15 is
        // rejected by the range check.
        return getGlassPane(dyeColor.ordinal());
    }

    /**
     * 根据颜色 ID 获取染色玻璃板 ItemStack
     * @param colorId 颜色 ID（0-15）
     * @return 染色玻璃板 ItemStack
     */
    @Nonnull
    public static ItemStack getGlassPaneItem(int colorId) {
        return getGlassPane(colorId).getItemStack();
    }

    /**
     * 根据颜色 ID 获取指定数量的染色玻璃板 ItemStack
     * @param colorId 颜色 ID（0-15）
     * @param amount 数量
     * @return 染色玻璃板 ItemStack
     */
    @Nonnull
    public static ItemStack getGlassPaneItem(int colorId, int amount) {
        // Each call creates a fresh builder, so the amount set here does not carry over to later
        // calls.
        return getGlassPane(colorId).setAmount(amount).getItemStack();
    }

    /**
     * 获取染色玻璃的 ItemBuilder
     * @deprecated 请使用 getGlassPane(int colorId)
     * @param colorId 颜色 ID（0-15）
     * @return 染色玻璃 ItemBuilder
     */
    @Deprecated
    @Nonnull
    public static IItemBuilder getStainedGlass(int colorId) {
        // Returns exactly what getGlassPane(int) returns, including its exceptions.
        return getGlassPane(colorId);
    }
}
