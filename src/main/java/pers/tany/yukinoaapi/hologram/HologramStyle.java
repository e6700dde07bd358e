/*
 * Immutable style value for a hologram: scale, billboard mode, yaw, background and shadow. The
 * constructor normalizes every input, so any instance holds only valid values, and each
 * with-method just rebuilds through it. read and write map a style to a configuration section.
 * read returns DEFAULT when no key is present, and write stores only fields that differ from
 * DEFAULT, so an unstyled hologram leaves no style keys. backgroundArgb converts the stored
 * background into the integer color form.
 */
package pers.tany.yukinoaapi.hologram;

import java.util.Locale;

import org.bukkit.configuration.ConfigurationSection;

/**
 * 全息图的单体样式配置（不可变值对象）
 *
 * 控制与文本无关的展示属性：整体缩放、面朝模式、固定朝向、文字背景板、阴影。
 *
 * 设计约定：
 * - 该类不持有 Location，仅为纯值对象，由存储层独立读写。
 * - {@link #DEFAULT} 对应"未配置"的全息图；所有字段缺省时均回落到该默认值。
 * - 实际渲染是否支持某项属性取决于底层实现，不支持的由实现自行忽略。
 */
public final class HologramStyle {
    
    /** 面朝（billboard）模式 */
    public static final String BILLBOARD_CENTER = "center";
    public static final String BILLBOARD_VERTICAL = "vertical";
    public static final String BILLBOARD_HORIZONTAL = "horizontal";
    public static final String BILLBOARD_FIXED = "fixed";
    
    /** 背景板模式 */
    public static final String BACKGROUND_DEFAULT = "default";
    public static final String BACKGROUND_NONE = "none";
    // 颜色模式为 "#AARRGGBB" 或 "#RRGGBB"，亦作为合法取值
    
    /** 缩放合法范围 */
    public static final double MIN_SCALE = 0.1;
    /**
     * Scales outside this range are clamped, for example 100 becomes 64.0 and 0.05 becomes 0.1.
     * Zero, negative values and NaN become 1.0 instead.
     */
    public static final double MAX_SCALE = 64.0;
    
    /** 默认样式：缩放 1.0、center 面朝、朝向 0、默认背景板、无阴影，对应"未配置"的全息图 */
    public static final HologramStyle DEFAULT = new HologramStyle(1.0, BILLBOARD_CENTER, 0f, BACKGROUND_DEFAULT, false);
    
    /**
     * After normalization, billboard is one of the four constants, yaw lies in [0, 360), and
     * background is "default", "none" or an uppercase hex color.
     */
    private final double scale;
    private final String billboard;  // center / vertical / horizontal / fixed
    private final float yaw;         // 0~360
    private final String background; // default / none / #AARRGGBB / #RRGGBB
    private final boolean shadow;
    
    public HologramStyle(double scale, String billboard, float yaw, String background, boolean shadow) {
        this.scale = normalizeScale(scale);
        this.billboard = normalizeBillboard(billboard);
        this.yaw = normalizeYaw(yaw);
        this.background = normalizeBackground(background);
        this.shadow = shadow;
    }
    
    public double getScale() { return scale; }
    public String getBillboard() { return billboard; }
    public float getYaw() { return yaw; }
    public String getBackground() { return background; }
    public boolean isShadow() { return shadow; }
    
    /** 是否为默认样式（即"未配置"的全息图） */
    public boolean isDefault() { return equals(DEFAULT); }
    
    // ===== 不可变修改（每次返回新值） =====
    
    public HologramStyle withScale(double scale) {
        return new HologramStyle(scale, billboard, yaw, background, shadow);
    }
    
    /**
     * Yaw is stored together with the billboard mode and kept whatever that mode is.
     */
    public HologramStyle withBillboard(String billboard, float yaw) {
        return new HologramStyle(scale, billboard, yaw, background, shadow);
    }
    
    public HologramStyle withBackground(String background) {
        return new HologramStyle(scale, billboard, yaw, background, shadow);
    }
    
    public HologramStyle withShadow(boolean shadow) {
        return new HologramStyle(scale, billboard, yaw, background, shadow);
    }
    
    /**
     * 将背景板模式解析为 ARGB 整数
     * @return null 表示使用默认背景；否则为 ARGB 色（none 为 0）
     */
    public Integer backgroundArgb() {
        // Three outcomes: null for default, 0 for none, otherwise the parsed hex color.
        if (BACKGROUND_DEFAULT.equals(background)) {
            return null;
        }
        if (BACKGROUND_NONE.equals(background)) {
            return 0;
        }
        // 颜色模式 "#AARRGGBB" 或 "#RRGGBB"
        String hex = background.substring(1);
        // Parsed as a long because eight hex digits can exceed the int range. The cast keeps the
        // low 32 bits, so #80000000 becomes a negative int.
        long v = Long.parseLong(hex, 16);
        if (hex.length() == 6) {
            // A six-digit color gets a full alpha byte, for example #FF0000 becomes 0xFFFF0000.
            v |= 0xFF000000L; // #RRGGBB 补齐不透明 alpha
        }
        return (int) v;
    }
    
    // ===== 持久化（读写到配置节） =====
    
    /**
     * 从配置节读取样式
     * @param section style 子节，可为 null
     * @return 解析后的样式；section 为 null 或全部缺省时返回 {@link #DEFAULT}
     */
    public static HologramStyle read(ConfigurationSection section) {
        // Once at least one key exists, each missing key takes its default, and every value passes
        // through the same normalization as the constructor.
        if (section == null) {
            return DEFAULT;
        }
        // 仅当确有自定义内容才构造
        if (!section.contains("scale") && !section.contains("billboard") && !section.contains("yaw")
                && !section.contains("background") && !section.contains("shadow")) {
            return DEFAULT;
        }
        return new HologramStyle(
            section.getDouble("scale", 1.0),
            section.getString("billboard", BILLBOARD_CENTER),
            (float) section.getDouble("yaw", 0),
            section.getString("background", BACKGROUND_DEFAULT),
            section.getBoolean("shadow", false)
        );
    }
    
    /**
     * 写入配置节：仅写入非默认属性
     */
    public void write(ConfigurationSection section) {
        // Each field is compared exactly against DEFAULT. Yaw is written as a double so that
        // read's getDouble gets it back.
        if (scale != DEFAULT.scale) section.set("scale", scale);
        if (!billboard.equals(DEFAULT.billboard)) section.set("billboard", billboard);
        if (yaw != DEFAULT.yaw) section.set("yaw", (double) yaw);
        if (!background.equals(DEFAULT.background)) section.set("background", background);
        if (shadow != DEFAULT.shadow) section.set("shadow", shadow);
    }
    
    // ===== 归一化 / 校验 =====
    
    private static double normalizeScale(double s) {
        if (Double.isNaN(s) || s <= 0) return 1.0;
        return Math.max(MIN_SCALE, Math.min(MAX_SCALE, s));
    }
    
    private static String normalizeBillboard(String b) {
        if (b == null) return BILLBOARD_CENTER;
        // Case and surrounding spaces are ignored. Any value that is not vertical, horizontal or
        // fixed maps to center.
        b = b.trim().toLowerCase(Locale.ROOT);
        switch (b) {
            case BILLBOARD_VERTICAL:
            case BILLBOARD_HORIZONTAL:
            case BILLBOARD_FIXED:
                return b;
            default:
                return BILLBOARD_CENTER;
        }
    }
    
    private static float normalizeYaw(float y) {
        if (Float.isNaN(y) || Float.isInfinite(y)) return 0;
        // Java's % keeps the sign of the dividend, so -90 gives -90 and then 270, while 450 gives
        // 90.
        float n = y % 360f;
        if (n < 0) n += 360f;
        return n;
    }
    
    private static String normalizeBackground(String b) {
        if (b == null) return BACKGROUND_DEFAULT;
        b = b.trim().toLowerCase(Locale.ROOT);
        if (BACKGROUND_NONE.equals(b)) return BACKGROUND_NONE;
        // Only exactly 6 or 8 hex digits after # are accepted, stored in uppercase. Anything else,
        // such as #abc, falls back to default.
        if (b.matches("#[0-9a-f]{6}") || b.matches("#[0-9a-f]{8}")) {
            return b.toUpperCase(Locale.ROOT);
        }
        return BACKGROUND_DEFAULT;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HologramStyle)) return false;
        HologramStyle s = (HologramStyle) o;
        // Compares with Double.compare and Float.compare, matching the Double.hashCode and
        // Float.hashCode calls used in hashCode.
        return Double.compare(scale, s.scale) == 0
            && Float.compare(yaw, s.yaw) == 0
            && shadow == s.shadow
            && billboard.equals(s.billboard)
            && background.equals(s.background);
    }
    
    @Override
    public int hashCode() {
        int h = Double.hashCode(scale);
        h = 31 * h + billboard.hashCode();
        h = 31 * h + Float.hashCode(yaw);
        h = 31 * h + background.hashCode();
        h = 31 * h + (shadow ? 1 : 0);
        return h;
    }
    
    @Override
    public String toString() {
        return "scale=" + scale + ", billboard=" + billboard + ", yaw=" + yaw
            + ", background=" + background + ", shadow=" + shadow;
    }
}
