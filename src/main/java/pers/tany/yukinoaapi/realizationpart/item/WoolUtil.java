/*
 * Builds wool items for colour ids 0–15, preferring per-colour materials and otherwise falling
 * back to the single legacy wool material with the id as its data value. Names are resolved once
 * at class load into RESOLVED_MATERIALS, so each getWool call is just an array read plus a new
 * builder. The DyeColor and ItemStack variants all pass through getWool(int).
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
 * 羊毛工具类
 * <p>自动适配按颜色区分的 Material 体系（WHITE_WOOL 等），
 * 不存在时回退到旧版 WOOL + data 值</p>
 */
public final class WoolUtil {

    /**
     * 16 种羊毛 Material 名称（索引 0-15 对应 WHITE_ → BLACK_）
     */
    private static final String[] WOOL_NAMES = {
            "WHITE_WOOL", "ORANGE_WOOL", "MAGENTA_WOOL", "LIGHT_BLUE_WOOL",
            "YELLOW_WOOL", "LIME_WOOL", "PINK_WOOL", "GRAY_WOOL",
            "LIGHT_GRAY_WOOL", "CYAN_WOOL", "PURPLE_WOOL", "BLUE_WOOL",
            "BROWN_WOOL", "GREEN_WOOL", "RED_WOOL", "BLACK_WOOL"
    };

    /**
     * 材料解析缓存数组
     */
    private static final Material[] RESOLVED_MATERIALS = new Material[16];

    /**
     * Legacy WOOL 材料（旧版本使用 data 值区分颜色）
     */
    private static final Material LEGACY_WOOL_MATERIAL;

    static {
        // Index i of RESOLVED_MATERIALS mirrors index i of WOOL_NAMES, so the name order decides
        // which colour each id yields.
        for (int i = 0; i < 16; i++) {
            RESOLVED_MATERIALS[i] = tryGetMaterial(WOOL_NAMES[i]);
        }
        // 初始化旧版本 WOOL
        LEGACY_WOOL_MATERIAL = tryGetMaterial("WOOL");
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
            // Example: "WOOL" is absent from an enum that only has "LEGACY_WOOL", so the legacy
            // field can resolve even where WHITE_WOOL also does. Per-colour entries still win in
            // getWool.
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
    private WoolUtil() {
        throw new UnsupportedOperationException("工具类不允许实例化");
    }

    /**
     * 根据颜色 ID 获取羊毛
     * @param colorId 颜色 ID（0-15），对应 DyeColor 的 ordinal
     * @return 羊毛 ItemBuilder
     */
    @Nonnull
    public static IItemBuilder getWool(int colorId) {
        // The range check must come before the array read, or out-of-range ids would fail with
        // ArrayIndexOutOfBoundsException instead of this message.
        if (colorId < 0 || colorId > 15) {
            throw new IllegalArgumentException("颜色ID必须在 0-15 范围内，当前值：" + colorId);
        }

        // 优先使用按颜色分的 Material
        Material material = RESOLVED_MATERIALS[colorId];
        if (material != null) {
            return new ItemBuilder(material);
        }

        // 降级到旧版本 WOOL + data
        if (LEGACY_WOOL_MATERIAL != null) {
            // Example: colorId 11 with no resolved BLUE_WOOL gives legacy wool with amount 1 and
            // data 11.
            return new ItemBuilder(LEGACY_WOOL_MATERIAL, 1, (short) colorId);
        }
        // Reached only when neither lookup found a material, so the call fails instead of
        // returning a different item.
        throw new IllegalStateException(
                "当前服务端版本不支持羊毛（colorId=" + colorId + "），请检查服务端版本与 Material 枚举是否完整");
    }

    /**
     * 根据 DyeColor 获取羊毛
     * @param dyeColor 染色
     * @return 羊毛 ItemBuilder
     */
    @Nonnull
    public static IItemBuilder getWool(@Nonnull DyeColor dyeColor) {
        // Relies on the enum ordinal matching the name table's order.
        return getWool(dyeColor.ordinal());
    }

    /**
     * 根据颜色 ID 获取羊毛 ItemStack
     * @param colorId 颜色 ID（0-15）
     * @return 羊毛 ItemStack
     */
    @Nonnull
    public static ItemStack getWoolItem(int colorId) {
        return getWool(colorId).getItemStack();
    }

    /**
     * 根据颜色 ID 获取指定数量的羊毛 ItemStack
     * @param colorId 颜色 ID（0-15）
     * @param amount 数量
     * @return 羊毛 ItemStack
     */
    @Nonnull
    public static ItemStack getWoolItem(int colorId, int amount) {
        // The amount is applied to a fresh builder before the stack is built.
        return getWool(colorId).setAmount(amount).getItemStack();
    }
}
