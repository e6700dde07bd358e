/*
 * Helpers for ISerializer that tell the two item formats apart and handle items whose type no
 * longer resolves. decodeEncrypted is the single test for the built-in format, and
 * resolveMaterial, isMissingItem and getTypeName all build on it; data it rejects is treated as
 * ProtocolLib Base64. WARNED_TYPES is shared across calls and threads, so each missing type name
 * is warned about once while the class stays loaded. logRemovedItem is synchronized so that
 * concurrent appends to the log file are written one after another.
 */
package pers.tany.yukinoaapi.interfacepart.serializer;

import com.comphenix.protocol.utility.StreamSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

import pers.tany.yukinoaapi.interfacepart.configuration.IConfig;
import pers.tany.yukinoaapi.interfacepart.encrypt.IEncrypt;
import pers.tany.yukinoaapi.util.LogUtil;
import pers.tany.yukinoaapi.util.NMSUtil;

/**
 * 序列化物品数据的识别与缺失物品处理（仅供 {@link ISerializer} 内部使用）。
 *
 * <p>物品数据有两类格式：
 * <ul>
 *   <li>插件内置加密：{@link IEncrypt#encrypt(String, String)} 产生，解密后明文含分隔符
 *       {@code %SerializerItem%}，据此识别；</li>
 *   <li>ProtocolLib 格式：{@code StreamSerializer} 产生的 Base64。</li>
 * </ul></p>
 */
final class ItemDataInspector {

    /** 内置加密物品数据的分隔符：{@code 类型%SerializerItem%数量%SerializerItem%耐久%SerializerItem%NBT}。 */
    private static final String ITEM_SEPARATOR = "%SerializerItem%";

    /** 旧版材质名的前缀（如 {@code LEGACY_WOOL}）。 */
    private static final String LEGACY_PREFIX = "LEGACY_";

    /**
     * Name of the file, inside the plugin's data folder, where removed items are appended.
     */
    private static final String REMOVED_LOG = "removed-items.log";

    /** 已告警过的材质名，同一材质名只告警一次。 */
    private static final Set<String> WARNED_TYPES = ConcurrentHashMap.newKeySet();

    private ItemDataInspector() {
    }

    /**
     * 尝试把一段序列化数据按“内置加密物品格式”解密为 {@code [类型, 数量, 耐久, NBT]}；
     * 凡无法按该格式解密（空值、其它格式等）一律返回 null。
     *
     * @param data 序列化字符串
     * @return 解密后的分段数组，不是内置加密物品格式时返回 null
     */
    static @Nullable String[] decodeEncrypted(@Nullable String data) {
        // Null or empty input is rejected before any decryption is tried.
        if (data == null || data.isEmpty()) return null;
        try {
            String plain = IEncrypt.decrypt(data, "serializer");
            // Text that decrypts but lacks the separator is not item data.
            if (plain == null || !plain.contains(ITEM_SEPARATOR)) return null;
            // A limit of -1 keeps trailing empty fields, so an item with empty NBT still yields
            // four parts; at least type, amount and durability are required.
            String[] parts = plain.split(ITEM_SEPARATOR, -1);
            return parts.length >= 3 ? parts : null;
        } catch (Throwable t) {
            // 解密失败说明不是内置物品格式
            return null;
        }
    }

    /**
     * 把序列化里的物品类型名解析为 {@link Material}。
     *
     * <p>先按原名查找，找不到且名字不带 {@code LEGACY_} 前缀时再按 {@code LEGACY_} 前缀查找。</p>
     *
     * @param name Material 名称
     * @return 解析成功返回 Material，否则 null
     */
    static @Nullable Material resolveMaterial(@Nullable String name) {
        if (name == null || name.isEmpty()) return null;
        // Example: if WOOL is not a Material name, LEGACY_WOOL is tried next; a name that already
        // starts with LEGACY_ is looked up only once.
        Material material = Material.getMaterial(name);
        if (material == null && !name.startsWith(LEGACY_PREFIX)) {
            material = Material.getMaterial(LEGACY_PREFIX + name);
        }
        return material;
    }

    /**
     * 该物品是否已无法还原（所属模组已被移除等）。
     *
     * @param data 序列化字符串
     * @return true 为已无法还原
     */
    static boolean isMissingItem(@Nullable String data) {
        // Null or empty data counts as not missing.
        if (data == null || data.isEmpty()) return false;
        // 内置格式：按类型名判定
        String[] parts = decodeEncrypted(data);
        // Built-in data counts as missing exactly when its type name resolves to no Material.
        if (parts != null) return resolveMaterial(parts[0]) == null;
        // 其它格式：先检查 Base64 字节，再交给 ProtocolLib 解析，读出空气即视为已无法还原
        byte[] raw;
        try {
            // The MIME decoder ignores line breaks in the data; text that is not valid Base64
            // counts as not missing.
            raw = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException notBase64) {
            return false;
        }
        // Data whose leading bytes match these version-specific checks counts as not missing
        // without being parsed.
        if (NMSUtil.isVersionAtLeast(13)) {
            if (raw.length == 0 || raw[0] == 0) {
                return false;
            }
        } else if (raw.length < 2 || raw[0] == -1 && raw[1] == -1) {
            return false;
        }
        try {
            // An item that reads back as AIR counts as missing; any Throwable, including one
            // raised because the ProtocolLib class is absent, counts as not missing.
            ItemStack itemStack = new StreamSerializer().deserializeItemStack(data);
            return itemStack != null && itemStack.getType() == Material.AIR;
        } catch (Throwable t) {
            return false;
        }
    }

    /** 同一材质名只告警一次，避免告警刷屏。 */
    static void warnMissingType(String typeName) {
        // Set.add returns false for a name already recorded, so only the first call for each name
        // logs.
        if (WARNED_TYPES.add(typeName)) {
            LogUtil.warning("物品数据里的 " + typeName + " 在当前服务端不存在（所属模组可能已被移除），该物品读取为空");
        }
    }

    /** 取物品类型名（用于日志），无法解密时返回 null。 */
    static @Nullable String getTypeName(@Nullable String data) {
        String[] parts = decodeEncrypted(data);
        return parts != null ? parts[0] : null;
    }

    /**
     * 记录一次物品移除：把一行摘要和原始序列化串追加到 {@code <插件数据目录>/removed-items.log}，
     * 并在控制台告警。写文件加锁，多线程串行追加。
     *
     * @param plugin 调用插件（用于数据目录和日志前缀）
     * @param where 定位描述（如 "chest_items"）
     * @param data 原始序列化数据，原样记录
     */
    static synchronized void logRemovedItem(Plugin plugin, String where, @Nullable String data) {
        // typeName is null for data that is not in the built-in format and is then written as "?".
        String typeName = getTypeName(data);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // 把可能的换行去掉，保证一件物品记录恰好占一行
        String oneLine = data == null ? "null" : data.replace("\r", "").replace("\n", "");
        // Each record has the form time | where | type | data, followed by the platform line
        // separator.
        String line = time + " | " + where + " | " + (typeName != null ? typeName : "?") + " | " + oneLine
                + System.lineSeparator();
        try {
            File folder = IConfig.getValidPluginDataFolder(plugin);
            // A mkdirs failure goes to the catch below, which only warns; the console warning
            // after it is printed either way.
            if (!folder.exists() && !folder.mkdirs()) {
                throw new IOException("无法创建目录 " + folder);
            }
            // Opens the file in append mode with UTF-8, and try-with-resources closes it after the
            // single write.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(folder, REMOVED_LOG), true),
                    StandardCharsets.UTF_8)) {
                writer.write(line);
            }
        } catch (Exception e) {
            LogUtil.warning("写入 " + REMOVED_LOG + " 失败：" + e.getMessage());
        }
        LogUtil.warning("[" + plugin.getName() + "] 已移除不存在的物品（"
                + (typeName != null ? typeName : "所属模组已移除") + "）：" + where + "，原始数据已记入 " + REMOVED_LOG);
    }
}
