/*
 * Converts items to and from SNBT, and merges custom NBT into items, when the old save handle is
 * absent. Each entry point uses NBT-API through NbtApiItemBridge if its class was found at class
 * load. Otherwise it works through the server's own ItemStack methods or its codec, using the
 * registry lookup from NMSUtil as context. saveTag and parseItem are the two ends of that built-in
 * path, and both need requireProvider to pass first. Compound accessor methods are found once by
 * candidate name and kept in static fields.
 */
package pers.tany.yukinoaapi.interfacepart.item;

import java.lang.reflect.Method;
import java.util.Optional;

import javax.annotation.Nullable;

import org.bukkit.inventory.ItemStack;

import pers.tany.yukinoaapi.util.LogUtil;
import pers.tany.yukinoaapi.util.NMSUtil;

/**
 * 1.20.5+ 物品 NBT 的读写
 * 有 NBT-API 优先走 NBT-API，没有则直接调服务端 ItemStack 的序列化接口
 */
final class ModernItemNbt {

    /**
     * Checked once with initialize false, so NBT-API is not initialized here; any loading error
     * makes classExists return false and selects the built-in path.
     */
    private static final boolean NBT_API = classExists("de.tr7zw.nbtapi.NBT");
    /** 物品自定义数据（custom_data 组件）键 */
    private static final String CUSTOM_DATA = "minecraft:custom_data";

    /**
     * Set on the first built-in call so the fallback notice is logged once.
     */
    private static volatile boolean fallbackNoticed;

    /** compound 各方法按候选方法名解析 */
    private static Method getCompound;
    private static Method put;
    private static Method merge;

    private ModernItemNbt() {
    }

    /** 物品 → SNBT */
    static String toSnbt(ItemStack itemStack) throws Exception {
        if (NBT_API) {
            return NbtApiItemBridge.toSnbt(itemStack);
        }
        return saveTag(itemStack).toString();
    }

    /** SNBT → 物品 */
    @Nullable
    static ItemStack fromSnbt(String snbt) throws Exception {
        if (NBT_API) {
            return NbtApiItemBridge.fromSnbt(snbt);
        }
        return parseItem(NMSUtil.parse.invoke(null, snbt));
    }

    /**
     * 物品上写入自定义 NBT
     * 有 NBT-API 时合并到物品 NBT
     * 无 NBT-API 时合并到现有 custom_data 组件
     */
    @Nullable
    static ItemStack merge(ItemStack itemStack, String nbt) throws Exception {
        if (NBT_API) {
            return NbtApiItemBridge.merge(itemStack, nbt);
        }
        // Encodes the whole item to a tag, parses the custom SNBT, merges it into components →
        // custom_data, then decodes the tag back into an item. Putting both compounds back keeps
        // the change even when a getter returns a new compound rather than the stored one.
        Object fullTag = saveTag(itemStack);
        Object custom = NMSUtil.parse.invoke(null, nbt);
        resolveCompoundMethods(fullTag.getClass());
        Object components = getCompound.invoke(fullTag, "components");
        Object itemData = getCompound.invoke(components, CUSTOM_DATA);
        merge.invoke(itemData, custom);
        put.invoke(components, CUSTOM_DATA, itemData);
        put.invoke(fullTag, "components", components);
        return parseItem(fullTag);
    }

    /** 物品写成 NBT 标签 */
    private static Object saveTag(ItemStack itemStack) throws Exception {
        noticeFallback();
        Object provider = requireProvider();
        Object nmsItem = NMSUtil.asNMSCopy.invoke(null, itemStack);
        // The direct save method is used when present. Otherwise the codec's encodeStart is used,
        // and unwrap throws when the DataResult holds no value.
        if (NMSUtil.save_ItemStack_v2 != null) {
            return NMSUtil.save_ItemStack_v2.invoke(nmsItem, provider);
        }
        Object result = codecMethod("com.mojang.serialization.Encoder", "encodeStart")
                .invoke(NMSUtil.itemStackCodec, registryOps(provider), nmsItem);
        return unwrap(result, "物品写成 NBT 失败");
    }

    /** NBT 标签 → 物品 */
    @Nullable
    private static ItemStack parseItem(Object tag) throws Exception {
        noticeFallback();
        Object provider = requireProvider();
        Object result;
        if (NMSUtil.parse_ItemStack_static != null) {
            result = NMSUtil.parse_ItemStack_static.invoke(null, provider, tag);
        } else {
            Object dataResult = codecMethod("com.mojang.serialization.Decoder", "parse")
                    .invoke(NMSUtil.itemStackCodec, registryOps(provider), tag);
            // DataResult.result() 返回 Optional，需要再用 Optional 接着处理
            result = dataResult("result").invoke(dataResult);
        }
        // The static parse may return an Optional or the stack itself, and this check handles
        // both; an empty Optional gives null instead of an item.
        if (result instanceof Optional<?>) {
            Optional<?> optional = (Optional<?>) result;
            if (!optional.isPresent()) {
                return null;
            }
            result = optional.get();
        }
        return (ItemStack) NMSUtil.asBukkitCopy.invoke(null, result);
    }

    private static Object requireProvider() {
        // 直接序列化方法或 codec 至少要有一种可用，且需要 SNBT 解析方法
        boolean directUsable = NMSUtil.save_ItemStack_v2 != null && NMSUtil.parse_ItemStack_static != null;
        // && binds tighter than ||, so this throws when neither the direct save/parse pair nor the
        // codec API is available, or whenever the SNBT parse handle is null.
        if (!directUsable && !NMSUtil.isCodecItemAPI() || NMSUtil.parse == null) {
            throw new UnsupportedOperationException("当前服务端没有可用的物品序列化接口，请安装 NBT-API");
        }
        Object provider = NMSUtil.getRegistryLookup();
        // A null registry lookup ends the call with IllegalStateException, since neither
        // serialization path can run without it.
        if (provider == null) {
            throw new IllegalStateException("取不到服务端注册表（服务器可能还没启动完成）");
        }
        return provider;
    }

    /** 序列化上下文：provider.createSerializationContext(NbtOps.INSTANCE) */
    private static Object registryOps(Object provider) throws Exception {
        return NMSUtil.createSerializationContext.invoke(provider, NMSUtil.nbtOps);
    }

    /**
     * Looks up the codec method on the interface each call, with (DynamicOps, Object) parameters.
     */
    private static Method codecMethod(String interfaceName, String name) throws Exception {
        Class<?> dynamicOps = Class.forName("com.mojang.serialization.DynamicOps");
        return Class.forName(interfaceName).getMethod(name, dynamicOps, Object.class);
    }

    private static Method dataResult(String name) throws Exception {
        return Class.forName("com.mojang.serialization.DataResult").getMethod(name);
    }

    /** DataResult → 值，失败时抛出异常 */
    private static Object unwrap(Object dataResult, String message) throws Exception {
        Optional<?> optional = (Optional<?>) dataResult("result").invoke(dataResult);
        if (!optional.isPresent()) {
            throw new IllegalStateException(message + ": " + dataResult);
        }
        return optional.get();
    }

    /** 解析 compound 的三个方法，已全部解析过则跳过 */
    private static void resolveCompoundMethods(Class<?> compoundClass) throws NoSuchMethodException {
        if (getCompound != null && put != null && merge != null) {
            return;
        }
        // Candidate names are tried in order, and the first public method with matching parameters
        // wins.
        getCompound = findMethod(compoundClass, new String[]{"getCompound", "p", "getCompoundOrEmpty"}, String.class);
        put = findMethod(compoundClass, new String[]{"put", "a"}, String.class, NMSUtil.tagClass);
        merge = findMethod(compoundClass, new String[]{"merge", "a"}, compoundClass);
    }

    private static Method findMethod(Class<?> clazz, String[] names, Class<?>... paramTypes) throws NoSuchMethodException {
        for (String name : names) {
            try {
                Method method = clazz.getMethod(name, paramTypes);
                // getCompound 的候选名只接受返回 compound 本身类型的方法
                if ((name.equals("getCompound") || name.equals("p") || name.equals("getCompoundOrEmpty"))
                        && method.getReturnType() != clazz) {
                    continue;
                }
                return method;
            } catch (NoSuchMethodException ignore) {
                // 继续匹配下一个名称
            }
        }
        // The message names only the first candidate.
        throw new NoSuchMethodException(clazz.getName() + " 上找不到 " + names[0]);
    }

    /** 仅首次进入降级模式时提示一次 */
    private static void noticeFallback() {
        if (!fallbackNoticed) {
            fallbackNoticed = true;
            LogUtil.info("[IItem] 未安装 NBT-API，1.20.5+ 物品 NBT 改用服务端内置接口读写");
        }
    }

    private static boolean classExists(String name) {
        try {
            Class.forName(name, false, ModernItemNbt.class.getClassLoader());
            return true;
        } catch (Throwable ignore) {
            return false;
        }
    }
}
