/*
 * Spawns and styles text display entities entirely through reflection, so this code loads even on
 * servers whose API lacks them. The static initializer probes the text display class, its text,
 * line-width and billboard methods, the billboard enum and the entity type. If any of these is
 * missing, or no constant named center exists, the class reference stays null and isAvailable
 * reports false. Transformation (scale), background colour and shadow are probed separately, and
 * each is left null when absent so applyStyle skips only that effect. spawn configures a new
 * entity through setup and applyStyle, and teleport keeps its facing in sync.
 */
package pers.tany.yukinoaapi.hologram.impl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Consumer;

import pers.tany.yukinoaapi.hologram.HologramStyle;

/**
 * TextDisplay 的可选集成。
 *
 * <p>全部通过反射完成：TextDisplay 类、文本方法与 Billboard 均存在才算可用，
 * 缩放、背景色与阴影各自按需探测。
 */
final class TextDisplaySupport {

    private static final Class<?> TEXT_DISPLAY;
    private static final Method SET_TEXT;
    private static final Method SET_LINE_WIDTH;

    private static final Method SET_BILLBOARD;
    /**
     * Billboard constants keyed by lower-cased enum name, for example CENTER under "center", so
     * style billboard names must be lower-case to match.
     */
    private static final Map<String, Object> BILLBOARDS = new HashMap<>();

    private static final EntityType TEXT_DISPLAY_TYPE;

    private static final Method SET_TRANSFORMATION;
    private static final Constructor<?> TRANSFORMATION_CTOR;
    private static final Constructor<?> VECTOR3F_CTOR;
    private static final Constructor<?> AXIS_ANGLE_CTOR;

    private static final Method SET_BACKGROUND_COLOR;
    private static final Method SET_DEFAULT_BACKGROUND;
    private static final Method COLOR_FROM_ARGB;
    private static final Method SET_SHADOWED;

    static {
        Class<?> textDisplay = null;
        Method setText = null;
        Method setLineWidth = null;
        Method setBillboard = null;
        EntityType textDisplayType = null;

        try {
            textDisplay = Class.forName("org.bukkit.entity.TextDisplay");
            Class<?> display = Class.forName("org.bukkit.entity.Display");
            Class<?> billboard = Class.forName("org.bukkit.entity.Display$Billboard");

            setText = textDisplay.getMethod("setText", String.class);
            setLineWidth = textDisplay.getMethod("setLineWidth", int.class);
            setBillboard = display.getMethod("setBillboard", billboard);

            for (Object constant : billboard.getEnumConstants()) {
                BILLBOARDS.put(((Enum<?>) constant).name().toLowerCase(Locale.ROOT), constant);
            }
            // valueOf throws when the constant is absent; the catch below then marks text displays
            // unavailable.
            textDisplayType = EntityType.valueOf("TEXT_DISPLAY");

            // center is the fallback in applyStyle, so without it an unknown billboard name would
            // pass null.
            if (!BILLBOARDS.containsKey(HologramStyle.BILLBOARD_CENTER)) {
                textDisplay = null;
            }
        } catch (Throwable ignored) {
            textDisplay = null;
        }
        TEXT_DISPLAY = textDisplay;
        SET_TEXT = setText;
        SET_LINE_WIDTH = setLineWidth;
        SET_BILLBOARD = setBillboard;
        TEXT_DISPLAY_TYPE = textDisplayType;

        Method setTransformation = null;
        // Independent of the first probe; Display is looked up again so scale can be disabled on
        // its own.
        Constructor<?> transformationCtor = null;
        Constructor<?> vectorCtor = null;
        Constructor<?> axisCtor = null;
        try {
            Class<?> display = Class.forName("org.bukkit.entity.Display");
            Class<?> transformation = Class.forName("org.bukkit.util.Transformation");
            setTransformation = display.getMethod("setTransformation", transformation);
            for (Constructor<?> ctor : transformation.getConstructors()) {
                Class<?>[] params = ctor.getParameterTypes();
                // Selects the four-argument constructor whose second parameter is AxisAngle4f,
                // matching the (translation, rotation, scale, rotation) order used in applyStyle;
                // the vector constructor comes from the first parameter's type, and the last match
                // wins.
                if (params.length == 4 && params[1].getSimpleName().equals("AxisAngle4f")) {
                    transformationCtor = ctor;
                    vectorCtor = params[0].getConstructor(float.class, float.class, float.class);
                    axisCtor = params[1].getConstructor();
                }
            }
            // No matching constructor means scale cannot be built, so scaling is switched off by
            // nulling the setter.
            if (transformationCtor == null) {
                setTransformation = null;
            }
        } catch (Throwable ignored) {
            setTransformation = null;
        }
        SET_TRANSFORMATION = setTransformation;
        TRANSFORMATION_CTOR = transformationCtor;
        VECTOR3F_CTOR = vectorCtor;
        AXIS_ANGLE_CTOR = axisCtor;

        Method setBackgroundColor = null;
        Method setDefaultBackground = null;
        Method colorFromArgb = null;
        Method setShadowed = null;
        // Background and shadow are probed only when text displays are usable.
        if (textDisplay != null) {
            try {
                Class<?> color = Class.forName("org.bukkit.Color");
                setBackgroundColor = textDisplay.getMethod("setBackgroundColor", color);
                setDefaultBackground = textDisplay.getMethod("setDefaultBackground", boolean.class);
                colorFromArgb = color.getMethod("fromARGB", int.class);
            } catch (Throwable ignored) {
                // A failure in any of the three lookups disables background colour, because
                // applyStyle checks only SET_BACKGROUND_COLOR.
                setBackgroundColor = null;
            }
            try {
                setShadowed = textDisplay.getMethod("setShadowed", boolean.class);
            } catch (Throwable ignored) {
                // 无此方法时不支持阴影
            }
        }
        SET_BACKGROUND_COLOR = setBackgroundColor;
        SET_DEFAULT_BACKGROUND = setDefaultBackground;
        COLOR_FROM_ARGB = colorFromArgb;
        SET_SHADOWED = setShadowed;
    }

    private TextDisplaySupport() {
    }

    /** 当前服务端是否可用 TextDisplay。 */
    static boolean isAvailable() {
        return TEXT_DISPLAY != null;
    }

    /** 实体是否为文字展示实体。 */
    static boolean isTextDisplay(Entity entity) {
        // isInstance returns false for a null entity.
        return TEXT_DISPLAY != null && TEXT_DISPLAY.isInstance(entity);
    }

    /** 在 location 生成文字展示实体，不可用或世界为空时返回 null。 */
    @SuppressWarnings("unchecked")
    static Entity spawn(Location location, String text, HologramStyle style, String... tags) {
        World world = location.getWorld();
        if (world == null || TEXT_DISPLAY == null) {
            return null;
        }
        // Unchecked cast needed because world.spawn requires a Class bound to an Entity subtype.
        Class<Entity> textDisplayClass = (Class<Entity>) TEXT_DISPLAY;
        // Bukkit runs this consumer before the entity is added to the world, so it appears already
        // configured.
        Consumer<Entity> callback = spawned -> {
            setup(spawned, text, style, tags);
            spawned.setRotation(location.getYaw(), location.getPitch());
        };
        Entity entity;
        try {
            // NoSuchMethodError is thrown when the API lacks this overload.
            entity = world.spawn(location, textDisplayClass, callback);
        } catch (NoSuchMethodError legacy) {
            // spawn(Location, Class, Consumer) 不存在时回退
            entity = world.spawnEntity(location, TEXT_DISPLAY_TYPE);
            // Fallback path configures the entity only after it is already spawned.
            setup(entity, text, style, tags);
        }
        if (entity != null) {
            // Rotation is applied again after spawning; in the fallback path this is the only
            // place it is set.
            entity.setRotation(location.getYaw(), location.getPitch());
        }
        return entity;
    }

    /** 瞬移并同步朝向。 */
    static void teleport(Entity entity, Location location) {
        entity.teleport(location);
        // Rotation is set separately after the teleport.
        entity.setRotation(location.getYaw(), location.getPitch());
    }

    /** 设置文本。 */
    static void setText(Entity entity, String text) {
        try {
            SET_TEXT.invoke(entity, text);
        } catch (Exception ignored) {
            // 设置失败时忽略
        }
    }

    private static void setup(Entity entity, String text, HologramStyle style, String... tags) {
        try {
            SET_TEXT.invoke(entity, text);
            // Wrap width set to 4096; sharing one try with setText means a text failure also skips
            // this.
            SET_LINE_WIDTH.invoke(entity, 4096);
        } catch (Exception ignored) {
            // 设置失败时忽略
        }
        applyStyle(entity, style);
        // Non-persistent, so the entity is not saved with its chunk.
        entity.setPersistent(false);
        // An empty tags array adds no tags.
        for (String tag : tags) {
            entity.addScoreboardTag(tag);
        }
    }

    /** 应用样式效果（Billboard/缩放/背景/阴影）。 */
    static void applyStyle(Entity entity, HologramStyle style) {
        // A null style is treated as the default style.
        if (style == null) {
            style = HologramStyle.DEFAULT;
        }
        try {
            // 使用样式指定的 Billboard，未知时回退到 center
            Object billboard = BILLBOARDS.get(style.getBillboard());
            // The billboard is applied for every style, including the default.
            SET_BILLBOARD.invoke(entity, billboard != null ? billboard : BILLBOARDS.get(HologramStyle.BILLBOARD_CENTER));
        } catch (Exception ignored) {
            // 设置失败时忽略
        }
        // The default style stops here, leaving scale, background and shadow at the entity's own
        // defaults.
        if (style.isDefault()) {
            return;
        }
        if (SET_TRANSFORMATION != null) {
            try {
                // Uniform scale, e.g. 1.5 gives (1.5, 1.5, 1.5), with zero translation and
                // no-argument (identity) rotations, replacing the entity's whole transformation.
                float s = (float) style.getScale();
                Object transformation = TRANSFORMATION_CTOR.newInstance(
                        VECTOR3F_CTOR.newInstance(0f, 0f, 0f),
                        AXIS_ANGLE_CTOR.newInstance(),
                        VECTOR3F_CTOR.newInstance(s, s, s),
                        AXIS_ANGLE_CTOR.newInstance());
                SET_TRANSFORMATION.invoke(entity, transformation);
            } catch (Exception ignored) {
                // 构造失败仅缩放无效
            }
        }
        if (SET_BACKGROUND_COLOR != null) {
            try {
                // A null value keeps the entity's default background.
                Integer argb = style.backgroundArgb();
                if (argb != null) {
                    // The default background is turned off first so the custom colour takes
                    // effect.
                    SET_DEFAULT_BACKGROUND.invoke(entity, false);
                    SET_BACKGROUND_COLOR.invoke(entity, COLOR_FROM_ARGB.invoke(null, argb));
                }
            } catch (Exception ignored) {
                // 背景色不支持无妨
            }
        }
        if (SET_SHADOWED != null) {
            try {
                // Shadow is written for every non-default style, so false explicitly clears it.
                SET_SHADOWED.invoke(entity, style.isShadow());
            } catch (Exception ignored) {
                // 设置失败时忽略
            }
        }
    }

}
