/*
 * Keeps every use of ProtocolLib's StreamSerializer behind a class-presence check made once when
 * this class loads. canWrite and canRead both return that flag, and each logs its own warning when
 * it first finds the library missing. serialize and deserialize create a new StreamSerializer for
 * each call and let exceptions propagate to ISerializer, which prints them and returns null.
 */
package pers.tany.yukinoaapi.interfacepart.serializer;

import com.comphenix.protocol.utility.StreamSerializer;

import org.bukkit.inventory.ItemStack;

import pers.tany.yukinoaapi.util.LogUtil;

/**
 * ProtocolLib 物品格式（StreamSerializer）的封装，仅供 {@link ISerializer} 内部使用。
 *
 * <p>ProtocolLib 非硬依赖：未安装时读取返回空、写入改用内置格式。</p>
 */
final class ProtocolLibItems {

    /**
     * The class is looked up with initialize=false, so its static initializers are not run;
     * catching Throwable also covers linkage errors.
     */
    private static final boolean AVAILABLE =
            classExists("com.comphenix.protocol.utility.StreamSerializer");
    /**
     * Write and read notices use separate flags, so the read warning still appears after the write
     * warning has been shown.
     */
    private static volatile boolean writeNoticed;
    private static volatile boolean readNoticed;

    private ProtocolLibItems() {
    }

    /**
     * ProtocolLib 是否可用（用于写入）。
     *
     * @return 是否可用
     */
    static boolean canWrite() {
        if (!AVAILABLE && !writeNoticed) {
            writeNoticed = true;
            LogUtil.warning("配置开启了 ProtocolLibItem 但服务端没有安装 ProtocolLib，"
                    + "物品改用内置格式保存");
        }
        return AVAILABLE;
    }

    /**
     * ProtocolLib 是否可用（用于读取 ProtocolLib 格式数据）。
     *
     * @return 是否可用
     */
    static boolean canRead() {
        if (!AVAILABLE && !readNoticed) {
            readNoticed = true;
            LogUtil.warning("有物品数据是 ProtocolLib 格式，但服务端没有安装 ProtocolLib，"
                    + "这些物品暂时读取为空");
        }
        return AVAILABLE;
    }

    /**
     * 以 ProtocolLib 格式序列化物品。仅可在 {@link #canWrite()} 为 true 后调用。
     *
     * @param itemStack 物品
     * @return 序列化字符串
     */
    static String serialize(ItemStack itemStack) throws Exception {
        // A fresh StreamSerializer is created for each call; nothing is cached.
        return new StreamSerializer().serializeItemStack(itemStack);
    }

    /**
     * 以 ProtocolLib 格式反序列化物品。仅可在 {@link #canRead()} 为 true 后调用。
     *
     * @param data 序列化字符串
     * @return 物品
     */
    static ItemStack deserialize(String data) throws Exception {
        return new StreamSerializer().deserializeItemStack(data);
    }

    private static boolean classExists(String name) {
        try {
            Class.forName(name, false, ProtocolLibItems.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
