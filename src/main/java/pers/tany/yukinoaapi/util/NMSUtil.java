/*
 * Works out the running server's version once, when the class loads, and then finds by reflection
 * the CraftBukkit and Minecraft server classes, methods and fields that other code calls, storing
 * each in a public static field. The static block first fills version, majorVersion and
 * obcVersioned. The package getters build class names from these values. It then runs the module
 * initializers in a fixed order, because later modules reuse classes found by earlier ones. Each
 * lookup tries several candidate names and leaves its field null when none matches. Callers must
 * null-check each member; isInitialized, isNewItemAPI and isCodecItemAPI summarize what was found.
 */
package pers.tany.yukinoaapi.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

import pers.tany.yukinoaapi.Main;

/**
 * NMS 工具类
 * 用于处理不同版本Minecraft服务端的反射操作
 *
 */
public class NMSUtil {

    // ==================== 版本检测 ====================

    /**
     * 当前服务器版本字符串（如 "v1_20_R3"）
     */
    private static final String version;

    /**
     * 从版本号解析的主版本号（如 v1_20_R3 → 20, v1_21_R1 → 21）
     * 用于判断包路径、API可用性等逻辑
     */
    private static final int majorVersion;

    /**
     * OBC包名是否带版本后缀
     * true:  org.bukkit.craftbukkit.v1_X_RY.CraftServer
     * false: org.bukkit.craftbukkit.CraftServer（无版本号）
     */
    private static final boolean obcVersioned;

    // ==================== 初始化状态 ====================

    /**
     * 初始化是否完成
     */
    private static boolean initialized = false;

    /**
     * 初始化错误信息（如果有）
     */
    private static String initError = null;

    // ==================== OBC 类 ====================

    /**
     * CraftItemStack 类 - 用于 ItemStack 和 NMS ItemStack 之间的转换
     */
    public static Class<?> craftItemStack;

    /**
     * CraftEntity 类 - Bukkit Entity 的 NMS 实现
     */
    public static Class<?> craftEntityClass;

    /**
     * CraftServer 类 - Bukkit Server 的 NMS 实现
     */
    public static Class<?> craftServerClass;

    /**
     * CraftWorld 类 - Bukkit World 的 NMS 实现
     */
    public static Class<?> craftWorldClass;

    /**
     * CraftBlock 类 - Bukkit Block 的 NMS 实现
     */
    public static Class<?> craftBlockClass;

    /**
     * CraftEnchantment 类 - Bukkit Enchantment 的 NMS 实现
     */
    public static Class<?> craftEnchantmentClass;

    // ==================== NMS 类 ====================

    /**
     * NBTTagCompound 类 - NMS NBT 复合标签
     * 可能为 net.minecraft.nbt.NBTTagCompound 或 net.minecraft.nbt.CompoundTag
     */
    public static Class<?> nbttagCompoundClass;

    /**
     * Tag 类 - NMS NBT 标签基类 (net.minecraft.nbt.Tag 或 NBTBase)
     */
    public static Class<?> tagClass;

    /**
     * HolderLookup.Provider 类 - 新版物品序列化所需的注册表上下文
     */
    public static Class<?> holderLookupProviderClass;

    /**
     * NMS ItemStack 类 - 物品堆栈的 NMS 实现
     */
    public static Class<?> nmsItemStackClass;

    /**
     * NMS Item 类 - 物品的 NMS 实现
     */
    public static Class<?> nmsItemClass;

    // ==================== NMS 方法 ====================
    // Player 相关方法
    public static Method send;            // playerConnection.sendPacket()
    /**
     * Resolved on CraftPlayer with no parameters; stays null when the CraftPlayer class cannot be
     * loaded under getOBCPack().
     */
    public static Method getHandle_Player; // CraftPlayer.getHandle()

    // ItemStack 相关方法
    public static Method save_ItemStack;      // ItemStack.save(NBTTagCompound)
    /**
     * A non-null value here is the only thing isNewItemAPI checks, and it also suppresses the
     * ItemStack.CODEC lookup.
     */
    public static Method save_ItemStack_v2;   // ItemStack.save(HolderLookupProvider) [1.20.5+]
    /**
     * Static, so it is invoked with a null target; it needs the Provider and Tag classes both
     * resolved.
     */
    public static Method parse_ItemStack_static; // ItemStack.parse(Provider, Tag) 静态方法 [1.20.5+]
    /**
     * Looked up with an NBTTagCompound parameter under the names "setTag" then "c".
     */
    public static Method setTag;
    /**
     * Looked up with an NBTTagCompound parameter under "load", "c", "a", in that order.
     */
    public static Method load_ItemStack;
    public static Method asNMSCopy;           // CraftItemStack.asNMSCopy(ItemStack)
    public static Method asBukkitCopy;        // CraftItemStack.asBukkitCopy(nmsItemStack)
    public static Method getName_ItemStack;   // ItemStack.getName()
    /**
     * Takes no parameters; the first of the candidate names declared on the NMS ItemStack class is
     * bound.
     */
    public static Method getItem;             // ItemStack.getItem() -> Item

    // Item 相关方法
    public static Method getName_Item;        // Item.getName(ItemStack) (h / m)

    // Entity 相关方法
    public static Method getHandle_Entity;    // CraftEntity.getHandle()
    public static Method save_Entity;         // Entity.save/f/e(NBTTagCompound)
    public static Method setNbttagCompound;   // Entity.load/f/e(NBTTagCompound)
    public static Method getName_Entity;      // Entity.getName / ah / cq
    public static Method getDisplayName_Entity; // Entity.getDisplayName / ah / C_
    public static Method getSaveID;           // Entity.getSaveID / bD / bn (用于获取实体类型ID)
    /**
     * Only resolved when CraftEntity, CraftServer and the NMS Entity class were all found, since
     * those are its parameter types.
     */
    public static Method getEntity;           // CraftEntity.getEntity(CraftServer, Entity)

    // World 相关方法
    public static Method getHandle_Word;      // CraftWorld.getHandle()
    /**
     * Holds either the BlockPosition variant or the three-int variant, depending on which lookup
     * succeeded.
     */
    public static Method getTileEntity;       // World.getTileEntity / c_
    public static Method save_Block;          // TileEntity.save/b(NBTTagCompound)
    public static Method load_Block;          // TileEntity.load/a(NBTTagCompound)
    public static Method setData;             // CraftBlock.setData(byte)

    // Server 相关方法
    public static Method getServer;           // MinecraftServer.getServer()
    /**
     * An instance method, invoked on the MinecraftServer object inside getRegistryLookup.
     */
    public static Method registryAccess;      // MinecraftServer.registryAccess / bc / aA / aB

    // 聊天组件相关方法
    public static Method getString_IChatBaseComponent; // IChatBaseComponent.getString()

    // NBT 解析方法
    public static Method parse;               // MojangsonParser.parse / TagParser.parseTag / a / parseCompoundFully

    // 附魔相关
    public static Method getHandle_Enchantment; // CraftEnchantment.getHandle()
    /**
     * Takes an int parameter and is only looked up when both enchantment classes were found.
     */
    public static Method getName_Enchantment;   // Enchantment.d / c(int)

    // ==================== NMS 字段 ====================
    public static Field playerConnection;     // EntityPlayer.playerConnection / c
    /**
     * Only looked up when CraftEnchantment.getHandle is missing, so it is null whenever
     * getHandle_Enchantment is set.
     */
    public static Field target;               // CraftEnchantment.target

    // ==================== Codec 序列化字段 ====================
    /** ItemStack.CODEC — 1.21.5+ 物品序列化编解码器 */
    public static Object itemStackCodec;
    /** NbtOps.INSTANCE — NMS NBT 数据操作接口实例 */
    public static Object nbtOps;
    /** HolderLookup.Provider.createSerializationContext() — 创建序列化上下文的方法 */
    public static Method createSerializationContext;

    // ==================== 聊天相关类 ====================

    /**
     * PacketPlayOutChat 类 - 用于发送聊天包
     */
    public static Class<?> packetPlayOutChat;
    /**
     * Resolved in the player module without the "Component" name candidate that
     * iChatBaseComponentClass also tries, so the two fields can differ.
     */
    public static Class<?> iChatBaseComponent;
    /**
     * Stays null when neither the versioned nor the flat class name loads.
     */
    public static Class<?> chatComponentText;
    /**
     * Resolved alongside the other chat classes in the player module and never used inside this
     * class.
     */
    public static Class<?> chatMessageType;

    /**
     * MinecraftServer 类
     */
    public static Class<?> minecraftServer;

    /**
     * TileEntity 类
     */
    public static Class<?> tileEntityClass;

    /**
     * NMS World 类
     */
    public static Class<?> nmsWorldClass;

    /**
     * BlockPosition 类
     */
    public static Class<?> blockPositionClass;

    /**
     * NMS Entity 类
     */
    public static Class<?> nmsEntityClass;

    /**
     * IChatBaseComponent / Component 类（getString 方法所在的类）
     */
    public static Class<?> iChatBaseComponentClass;

    /**
     * MojangsonParser / TagParser 类（NBT字符串解析）
     */
    public static Class<?> mojangsonParser;

    /**
     * NMS Enchantment 类
     */
    public static Class<?> nmsEnchantmentClass;

    // ==================== 静态初始化块 ====================

    static {
        // 1. 检测版本
        version = detectVersion();
        // Must be set before any module runs, because getNMSPack and every isVersion* check read
        // it. It is parsed from the server's reported Minecraft version first, and from the
        // version string only as a last resort.
        majorVersion = parseMajorVersion(version);
        // Reads the version field, so it has to run after version is assigned; getOBCPack depends
        // on its result.
        obcVersioned = detectObcVersioned();
        // At this point the language manager may not exist yet, in which case getLang returns the
        // bare key and the version argument is not shown.
        LogUtil.info(getLang("nms.detected-version", version));
        LogUtil.debug("[NMS] OBC包路径: " + getOBCPack() + " (版本后缀: " + obcVersioned + ")");
        LogUtil.debug("[NMS] 解析得到主版本号: " + majorVersion);

        // 2. 初始化所有反射
        try {
            // Every module catches its own exceptions and leaves unresolved members null, so
            // reaching the next line means the sequence finished, not that every class was found.
            initializeReflection();
            initialized = true;
            LogUtil.success(getLang("nms.init-success"));
        } catch (Exception e) {
            // Filled only when an exception escapes initializeReflection; otherwise it stays null.
            initError = e.getMessage();
            LogUtil.error(getLang("nms.init-fail"), e);
        }
    }

    /**
     * 从语言管理器获取消息
     * NMSUtil 是静态工具类，语言系统可能在其初始化后才可用
     */
    private static String getLang(String key, Object... args) {
        // Both the plugin instance and its language manager are checked, since this class can be
        // loaded before either is ready.
        if (Main.plugin != null && ((Main) Main.plugin).getLanguageManager() != null) {
            return ((Main) Main.plugin).getLanguageManager().getMessage(key, args);
        }
        // Returns the key itself and drops args, so early log lines show message keys rather than
        // formatted text.
        return key;
    }

    // ==================== 版本检测 ====================

    /**
     * 检测当前服务器版本
     *
     * - 包名为 org.bukkit.craftbukkit.vX_X_X 时，直接从包名提取 NMS 版本号
     * - 包名不含版本号时，使用 Bukkit API 获取版本信息并构造 NMS 版本号
     *
     * @return NMS 版本号字符串（如 "v1_20_R3" 或 "v1_21_R1"）
     */
    private static String detectVersion() {
        try {
            // The package of the server's implementation class is the source; on CraftBukkit-style
            // builds it ends in a segment such as v1_20_R3.
            String packageName = Bukkit.getServer().getClass().getPackage().getName();
            LogUtil.debug(getLang("nms.server-package", packageName));

            String[] parts = packageName.split("\\.");
            LogUtil.debug(getLang("nms.package-segments", parts.length));

            // CraftBukkit 方式: org.bukkit.craftbukkit.vX_X_X.CraftServer
            if (parts.length >= 4 && parts[2].equals("craftbukkit")) {
                String candidate = parts[3];
                if (candidate.startsWith("v1_")) {
                    LogUtil.debug(getLang("nms.version-from-package", candidate));
                    return candidate;
                }
            }

            // 宽泛匹配：在所有部分中查找版本号
            for (String part : parts) {
                if (part.startsWith("v1_")) {
                    LogUtil.debug(getLang("nms.version-found", part));
                    return part;
                }
            }

        } catch (Exception e) {
            // Failures here are logged and fall through to the Bukkit API route instead of
            // returning.
            LogUtil.error("[NMS] 从包名检测版本失败: " + e.getMessage());
        }

        // 兜底：包名不包含版本号，使用 Bukkit API
        return detectVersionFromBukkitAPI();
    }

    /**
     * 从 Bukkit API 检测版本号（用于无版本包名环境）
     *
     * 1. 优先使用 Server.getMinecraftVersion()，构造 v1_{主版本}_R1
     * 2. 否则使用 Bukkit.getBukkitVersion() 获取"1.21.11-R0.1-SNAPSHOT"格式，
     *    解析出 MC版本"1.21.11" 和修订版"R0.1"
     *
     * @return 构造的 NMS 版本号（如 "v1_21_R1"）
     */
    private static String detectVersionFromBukkitAPI() {
        try {
            // 首选：直接从服务器获取完整 MC 版本（避免解析 Bukkit 版本字符串）
            // Server.getMinecraftVersion() 返回如 "1.21", "1.21.4", "1.21.11"
            try {
                // getMethod finds only public methods, inherited ones included. A server without
                // this method throws, and the empty catch moves on to the Bukkit version string.
                Method mcVersionMethod = Bukkit.getServer().getClass().getMethod("getMinecraftVersion");
                Object mcVerObj = mcVersionMethod.invoke(Bukkit.getServer());
                if (mcVerObj instanceof String) {
                    String mcVersion = (String) mcVerObj;
                    int major = extractMajorFromMcVersion(mcVersion);
                    // Example: "1.21.4" yields 21 and the result "v1_21_R1"; on this path the
                    // revision is always R1.
                    if (major > 0) {
                        String constructed = "v1_" + major + "_R1";
                        LogUtil.info("[NMS] 从 Server.getMinecraftVersion 构造版本号: " + constructed + " (源: " + mcVersion + ")");
                        return constructed;
                    }
                }
            } catch (Exception ignored) {
                // Server.getMinecraftVersion 不可用，回退到 Bukkit 版本字符串
            }

            // 兜底：从 Bukkit.getBukkitVersion() 解析
            String bukkitVersion = Bukkit.getBukkitVersion(); // "1.21.11-R0.1-SNAPSHOT" 格式
            LogUtil.debug("[NMS] Bukkit版本字符串: " + bukkitVersion);

            // 解析 MC版本号和Bukkit修订版: "1.21.11-R0.1-SNAPSHOT"
            String[] dashParts = bukkitVersion.split("-");
            // A string with no dash cannot be split into version and revision, so the fixed
            // default v1_21_R1 is returned.
            if (dashParts.length < 2) {
                LogUtil.warning("[NMS] 无法解析Bukkit版本: " + bukkitVersion);
                return "v1_21_R1";
            }

            // dashParts[0] = MC版本, 如 "1.21" 或 "1.21.11"
            String mcVersion = dashParts[0];
            int major = extractMajorFromMcVersion(mcVersion);

            // A first segment other than "1", or a non-numeric second segment, gives 0 and the
            // same default.
            if (major <= 0) {
                LogUtil.warning("[NMS] 无法从 Bukkit 版本解析有效 MC 主版本号: " + mcVersion);
                return "v1_21_R1";
            }

            // dashParts[1] = "R0.1" 格式，取 "R" 后的整数部分作为修订版
            String revisionPart = dashParts[1]; // "R0.1"
            String revision = "1"; // NMS 版本从 R1 开始
            if (revisionPart.startsWith("R")) {
                // 提取修订版数字: "R0.1" → "0"，"R0.2" → "0"
                String revNum = revisionPart.substring(1).split("\\.")[0];
                if (!revNum.isEmpty()) {
                    int rev = Integer.parseInt(revNum);
                    // 修订版最小为 1
                    revision = String.valueOf(Math.max(rev, 1));
                }
            }

            // Example: "1.20.4-R0.1-SNAPSHOT" gives major 20 and revision 1, producing "v1_20_R1".
            String constructed = "v1_" + major + "_R" + revision;
            LogUtil.info("[NMS] 从Bukkit API构造版本号: " + constructed + " (源: " + bukkitVersion + ")");
            return constructed;

        } catch (Exception e) {
            // Any unexpected exception on either path ends here with the same default as the parse
            // failures above.
            LogUtil.error("[NMS] 从Bukkit API检测版本失败，使用默认值 v1_21_R1", e);
            return "v1_21_R1";
        }
    }

    /**
     * 从 MC 版本字符串中提取主版本号（1.x 中的 x）
     * 例如：1.21.11 → 21, 1.21.4 → 21, 1 → 0
     *
     * @param mcVersion MC版本字符串（如 "1.21.11"）
     * @return 主版本号，解析失败返回 0
     */
    private static int extractMajorFromMcVersion(String mcVersion) {
        // Null or empty input returns 0, which every caller treats as "not parsed".
        if (mcVersion == null || mcVersion.isEmpty()) return 0;
        String[] parts = mcVersion.split("\\.");
        // Only versions whose first segment is "1" count: "1.21.11" gives 21, "1" gives 0 because
        // there is no second segment, and "2.0" gives 0.
        if (parts.length >= 2 && "1".equals(parts[0])) {
            try {
                return Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * 检测 OBC 包是否带版本后缀
     *
     * - 存在 org.bukkit.craftbukkit.{version}.CraftServer：带版本后缀
     * - 存在 org.bukkit.craftbukkit.CraftServer：无版本后缀
     * - 两者都不存在时，回退到版本后缀（保守策略）
     *
     * @return true 表示 OBC 包带版本后缀（org.bukkit.craftbukkit.v1_X_RY）
     */
    private static boolean detectObcVersioned() {
        // The versioned name is tried first. On a flat-package server, version is still a
        // constructed value such as v1_21_R1, but no class exists under it, so this lookup fails
        // and the flat name is tried.
        try {
            // 优先尝试带版本后缀的类
            // 使用 CraftServer 因为它在所有版本中都存在
            Class.forName("org.bukkit.craftbukkit." + version + ".CraftServer");
            return true;
        } catch (ClassNotFoundException e) {
            try {
                // 回退尝试无版本后缀
                Class.forName("org.bukkit.craftbukkit.CraftServer");
                LogUtil.info("[NMS] 检测到无版本后缀的OBC包（Paper 1.20.5+ 或类似服务端）");
                return false;
            } catch (ClassNotFoundException e2) {
                LogUtil.warning("[NMS] 无法确定OBC包结构，默认使用版本后缀");
                // When neither class loads, the versioned layout is assumed, so later OBC lookups
                // use org.bukkit.craftbukkit.<version>.
                return true;
            }
        }
    }

    /**
     * 解析主版本号
     *
     * 优先级：
     * 1. Server.getMinecraftVersion() — 最精确
     * 2. Bukkit.getBukkitVersion() 解析 MC版本号部分 (如 "1.21.11-R0.1-SNAPSHOT")
     * 3. 从版本后缀 v1_X_RY 解析 X
     *
     * @param versionStr NMS 版本后缀（如 "v1_20_R3"）
     * @return 主版本号（如 20, 21），解析失败返回 0
     */
    private static int parseMajorVersion(String versionStr) {
        // 优先 1: 从服务器获取完整 MC 版本号
        try {
            // Same reflective call as in detectVersionFromBukkitAPI; a positive result here wins
            // over both later sources.
            Method mcVersionMethod = Bukkit.getServer().getClass().getMethod("getMinecraftVersion");
            Object mcVerObj = mcVersionMethod.invoke(Bukkit.getServer());
            if (mcVerObj instanceof String) {
                int major = extractMajorFromMcVersion((String) mcVerObj);
                if (major > 0) return major;
            }
        } catch (Exception ignored) {}

        // 优先 2: 从 Bukkit 版本字符串解析（如 "1.21.11-R0.1-SNAPSHOT" → "1.21.11"）
        try {
            String bukkitVersion = Bukkit.getBukkitVersion();
            // Only the text before the first dash is used, so "1.20.4-R0.1-SNAPSHOT" gives
            // "1.20.4" and major 20.
            String mcPart = bukkitVersion.split("-")[0]; // 如 "1.21.11"
            int major = extractMajorFromMcVersion(mcPart);
            if (major > 0) return major;
        } catch (Exception ignored) {}

        // 优先 3: 从版本后缀解析
        try {
            // Last resort: "v1_20_R3" splits on underscores into "v1", "20" and "R3", and parts[1]
            // gives 20; a string with no underscore returns 0.
            String[] parts = versionStr.split("_");
            if (parts.length < 2) return 0;
            return Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ==================== 反射初始化 ====================

    /**
     * 初始化所有反射（按功能模块分组）
     */
    private static void initializeReflection() throws Exception {
        // 按功能模块初始化
        initPlayerRelated();        // 玩家相关
        // Order matters. The Item module sets nbttagCompoundClass, which the Entity and Block
        // modules need. The Server module sets minecraftServer and craftServerClass, which the
        // Entity module's getEntity lookup and the later registryAccess lookup depend on.
        initItemRelated();          // 物品相关
        initServerRelated();        // 服务器相关
        initEntityRelated();        // 实体相关
        initNBTRelated();           // NBT相关
        initBlockRelated();         // 方块相关
        initTextComponentRelated(); // 文本组件相关
        initEnchantmentRelated();   // 附魔相关
        // Runs last because it reuses nmsItemStackClass, minecraftServer and save_ItemStack from
        // earlier modules.
        initNewVersionRelated();    // 1.20.5+新版本物品API相关

        // 设置所有方法可访问
        setAllMethodsAccessible();
    }

    // ==================== 模块化初始化 ====================

    /**
     * 初始化玩家相关反射
     */
    private static void initPlayerRelated() {
        LogUtil.debug(getLang("nms.module-init-start", "Player"));
        try {
            // EntityPlayer相关
            Class<?> entityPlayerClass = safeGetClass(
                getNMSPack() + ".EntityPlayer",
                "net.minecraft.server.level.EntityPlayer"
            );
            // safeGetField returns null for a null class, so a missing EntityPlayer class leaves
            // playerConnection null without throwing. The names "playerConnection" and "c" are
            // tried in that order.
            playerConnection = safeGetField(entityPlayerClass, "playerConnection", "c");
            logFieldStatus("playerConnection", playerConnection);

            // Packet相关
            packetPlayOutChat = safeGetClass(
                getNMSPack() + ".PacketPlayOutChat",
                "net.minecraft.network.protocol.game.PacketPlayOutChat"
            );
            logClassStatus("PacketPlayOutChat", packetPlayOutChat);

            // PlayerConnection相关
            Class<?> playerConnectionClass = safeGetClass(
                getNMSPack() + ".PlayerConnection",
                "net.minecraft.server.network.PlayerConnection"
            );
            logClassStatus("PlayerConnection", playerConnectionClass);

            // Packet基类
            Class<?> packetClass = safeGetClass(
                getNMSPack() + ".Packet",
                "net.minecraft.network.protocol.Packet"
            );
            logClassStatus("Packet", packetClass);

            // sendPacket方法
            if (playerConnectionClass != null && packetClass != null) {
                // Names are tried in order with a Packet parameter. Because getDeclaredMethod is
                // used, only a method declared on the connection class itself can match.
                send = safeGetMethod(playerConnectionClass, new String[]{"sendPacket", "a", "b"}, packetClass);
                logMethodStatus("sendPacket", send);
            }

            // CraftPlayer.getHandle方法
            Class<?> craftPlayerClass = safeGetClass(getOBCPack() + ".entity.CraftPlayer");
            logClassStatus("CraftPlayer", craftPlayerClass);
            if (craftPlayerClass != null) {
                getHandle_Player = safeGetMethod(craftPlayerClass, "getHandle");
                logMethodStatus("CraftPlayer.getHandle", getHandle_Player);
            }

            // IChatBaseComponent等聊天组件类
            iChatBaseComponent = safeGetClass(
                getNMSPack() + ".IChatBaseComponent",
                "net.minecraft.network.chat.IChatBaseComponent"
            );
            logClassStatus("IChatBaseComponent", iChatBaseComponent);
            chatComponentText = safeGetClass(
                getNMSPack() + ".ChatComponentText",
                "net.minecraft.network.chat.ChatComponentText"
            );
            logClassStatus("ChatComponentText", chatComponentText);
            chatMessageType = safeGetClass(
                getNMSPack() + ".ChatMessageType",
                "net.minecraft.network.chat.ChatMessageType"
            );
            logClassStatus("ChatMessageType", chatMessageType);

            LogUtil.debug(getLang("nms.module-init-complete", "Player"));
        } catch (Exception e) {
            // An exception stops the rest of this module only; fields assigned earlier in it keep
            // their values.
            LogUtil.error(getLang("nms.module-init-fail", "Player", e.getMessage()));
        }
    }

    /**
     * 初始化物品相关反射
     */
    private static void initItemRelated() {
        LogUtil.debug(getLang("nms.module-init-start", "Item"));
        try {
            // CraftItemStack相关
            craftItemStack = safeGetClass(getOBCPack() + ".inventory.CraftItemStack");
            logClassStatus("CraftItemStack", craftItemStack);

            // NBTTagCompound相关 - 兼容CompoundTag类名
            nbttagCompoundClass = safeGetClass(
                getNMSPack() + ".NBTTagCompound",
                "net.minecraft.nbt.NBTTagCompound",
                "net.minecraft.nbt.CompoundTag"
            );
            logClassStatus("NBTTagCompound/CompoundTag", nbttagCompoundClass);

            // ItemStack相关
            nmsItemStackClass = safeGetClass(
                getNMSPack() + ".ItemStack",
                "net.minecraft.world.item.ItemStack"
            );
            logClassStatus("NMS ItemStack", nmsItemStackClass);

            // Both classes are required because asBukkitCopy is looked up with the NMS ItemStack
            // class as its parameter type.
            if (craftItemStack != null && nmsItemStackClass != null) {
                asNMSCopy = safeGetMethod(craftItemStack, "asNMSCopy", ItemStack.class);
                logMethodStatus("asNMSCopy", asNMSCopy);

                asBukkitCopy = safeGetMethod(craftItemStack, "asBukkitCopy", nmsItemStackClass);
                logMethodStatus("asBukkitCopy", asBukkitCopy);
            }

            // All lookups in this block take an NBTTagCompound parameter or sit under the same
            // guard, so they stay null when either class is missing.
            if (nmsItemStackClass != null && nbttagCompoundClass != null) {
                // 旧版本API（以NBTTagCompound为参数）
                save_ItemStack = safeGetMethod(nmsItemStackClass,
                    new String[]{"save", "b"}, nbttagCompoundClass);
                logMethodStatus("ItemStack.save(NBTTagCompound) [旧版]", save_ItemStack);

                setTag = safeGetMethod(nmsItemStackClass,
                    new String[]{"setTag", "c"}, nbttagCompoundClass);
                logMethodStatus("ItemStack.setTag [旧版]", setTag);

                load_ItemStack = safeGetMethod(nmsItemStackClass,
                    new String[]{"load", "c", "a"}, nbttagCompoundClass);
                logMethodStatus("ItemStack.load [旧版]", load_ItemStack);

                // Parameterless lookup; when several candidate names exist on the class, the
                // earliest in the list is bound, so reordering the list changes which method is
                // used.
                getName_ItemStack = safeGetMethod(nmsItemStackClass, new String[]{"getName", "y", "q", "p", "m", "getHoverName"});
                logMethodStatus("ItemStack.getName", getName_ItemStack);

                getItem = safeGetMethod(nmsItemStackClass, new String[]{"getItem", "d", "c", "o", "h"});
                logMethodStatus("ItemStack.getItem", getItem);
            }

            // Item相关
            nmsItemClass = safeGetClass(
                getNMSPack() + ".Item",
                "net.minecraft.world.item.Item"
            );
            logClassStatus("NMS Item", nmsItemClass);

            if (nmsItemClass != null && nmsItemStackClass != null) {
                // Item的getName方法，支持不同的混淆名称
                getName_Item = safeGetMethod(nmsItemClass, new String[]{"h", "m"}, nmsItemStackClass);
                logMethodStatus("Item.getName", getName_Item);
            }

            LogUtil.debug(getLang("nms.module-init-complete", "Item"));
        } catch (Exception e) {
            LogUtil.error(getLang("nms.module-init-fail", "Item", e.getMessage()));
        }
    }

    /**
     * 初始化服务器相关反射
     */
    private static void initServerRelated() {
        LogUtil.debug(getLang("nms.module-init-start", "Server"));
        try {
            // MinecraftServer
            minecraftServer = safeGetClass(
                getNMSPack() + ".MinecraftServer",
                "net.minecraft.server.MinecraftServer"
            );
            logClassStatus("MinecraftServer", minecraftServer);

            if (minecraftServer != null) {
                // getRegistryLookup later invokes this with a null target, so it relies on the
                // method found here being static.
                getServer = safeGetMethod(minecraftServer, "getServer");
                logMethodStatus("MinecraftServer.getServer", getServer);
            }

            // CraftServer
            craftServerClass = safeGetClass(getOBCPack() + ".CraftServer");
            logClassStatus("CraftServer", craftServerClass);

            LogUtil.debug(getLang("nms.module-init-complete", "Server"));
        } catch (Exception e) {
            LogUtil.error(getLang("nms.module-init-fail", "Server", e.getMessage()));
        }
    }

    /**
     * 初始化实体相关反射
     */
    private static void initEntityRelated() {
        LogUtil.debug(getLang("nms.module-init-start", "Entity"));
        try {
            // CraftEntity
            craftEntityClass = safeGetClass(getOBCPack() + ".entity.CraftEntity");
            logClassStatus("CraftEntity", craftEntityClass);

            if (craftEntityClass != null) {
                getHandle_Entity = safeGetMethod(craftEntityClass, "getHandle");
                logMethodStatus("CraftEntity.getHandle", getHandle_Entity);
            }

            // NMS Entity
            nmsEntityClass = safeGetClass(
                getNMSPack() + ".Entity",
                "net.minecraft.world.entity.Entity"
            );
            logClassStatus("NMS Entity", nmsEntityClass);

            // All five entity lookups share this guard, so a missing NBT compound class also
            // leaves the name and save-id methods null, even though those take no NBT parameter.
            if (nmsEntityClass != null && nbttagCompoundClass != null) {
                // Entity.save方法，支持不同版本的混淆名称
                save_Entity = safeGetMethod(nmsEntityClass, new String[]{"save", "f", "e"}, nbttagCompoundClass);
                logMethodStatus("Entity.save", save_Entity);

                // Entity.load方法（用于从NBT恢复实体），支持不同版本的混淆名称
                setNbttagCompound = safeGetMethod(nmsEntityClass, new String[]{"load", "f", "e"}, nbttagCompoundClass);
                logMethodStatus("Entity.load", setNbttagCompound);

                // Entity.getName方法，支持不同版本的混淆名称
                getName_Entity = safeGetMethod(nmsEntityClass, new String[]{"getName", "ah", "cq"});
                logMethodStatus("Entity.getName", getName_Entity);

                // Entity.getDisplayName方法，支持不同版本的混淆名称
                getDisplayName_Entity = safeGetMethod(nmsEntityClass, new String[]{"getDisplayName", "ah", "C_"});
                logMethodStatus("Entity.getDisplayName", getDisplayName_Entity);

                // Entity.getSaveID方法，支持不同版本的混淆名称
                getSaveID = safeGetMethod(nmsEntityClass, new String[]{"getSaveID", "bD", "bn"});
                logMethodStatus("Entity.getSaveID", getSaveID);
            }

            // craftServerClass comes from the Server module, which is why that module has to run
            // before this one.
            if (craftEntityClass != null && craftServerClass != null && nmsEntityClass != null) {
                getEntity = safeGetMethod(craftEntityClass, "getEntity", craftServerClass, nmsEntityClass);
                logMethodStatus("CraftEntity.getEntity", getEntity);
            }

            LogUtil.debug(getLang("nms.module-init-complete", "Entity"));
        } catch (Exception e) {
            LogUtil.error(getLang("nms.module-init-fail", "Entity", e.getMessage()));
        }
    }

    /**
     * 初始化NBT相关反射
     */
    private static void initNBTRelated() {
        LogUtil.debug(getLang("nms.module-init-start", "NBT"));
        try {
            // MojangsonParser / TagParser
            mojangsonParser = safeGetClass(
                getNMSPack() + ".MojangsonParser",
                "net.minecraft.nbt.MojangsonParser",
                "net.minecraft.nbt.TagParser"
            );
            logClassStatus("MojangsonParser/TagParser", mojangsonParser);

            // Each candidate name is tried with a single String parameter; the first match is
            // bound.
            if (mojangsonParser != null) {
                // NBT字符串解析方法，支持不同版本的方法名
                parse = safeGetMethod(
                    mojangsonParser,
                    new String[]{"parse", "parseTag", "a", "parseCompoundFully"},
                    String.class
                );
                logMethodStatus("MojangsonParser.parse / TagParser.parseTag", parse);
            }

            LogUtil.debug(getLang("nms.module-init-complete", "NBT"));
        } catch (Exception e) {
            LogUtil.error(getLang("nms.module-init-fail", "NBT", e.getMessage()));
        }
    }

    /**
     * 初始化方块相关反射
     */
    private static void initBlockRelated() {
        LogUtil.debug(getLang("nms.module-init-start", "Block"));
        try {
            // CraftWorld
            craftWorldClass = safeGetClass(getOBCPack() + ".CraftWorld");
            logClassStatus("CraftWorld", craftWorldClass);

            if (craftWorldClass != null) {
                getHandle_Word = safeGetMethod(craftWorldClass, "getHandle");
                logMethodStatus("CraftWorld.getHandle", getHandle_Word);
            }

            // NMS World
            nmsWorldClass = safeGetClass(
                getNMSPack() + ".World",
                "net.minecraft.world.level.World"
            );
            logClassStatus("NMS World", nmsWorldClass);

            // TileEntity
            tileEntityClass = safeGetClass(
                getNMSPack() + ".TileEntity",
                "net.minecraft.world.level.block.entity.TileEntity"
            );
            logClassStatus("TileEntity", tileEntityClass);

            // BlockPosition
            blockPositionClass = safeGetClass(
                getNMSPack() + ".BlockPosition",
                "net.minecraft.core.BlockPosition"
            );
            logClassStatus("BlockPosition", blockPositionClass);

            if (nmsWorldClass != null && tileEntityClass != null) {
                // World.getTileEntity方法（带BlockPosition参数），支持不同版本的混淆名称
                if (blockPositionClass != null) {
                    getTileEntity = safeGetMethod(nmsWorldClass, new String[]{"getTileEntity", "c_"}, blockPositionClass);
                    logMethodStatus("World.getTileEntity", getTileEntity);
                }

                // 如果没找到，尝试旧版本（带xyz参数）
                if (getTileEntity == null) {
                    getTileEntity = safeGetMethod(nmsWorldClass, "getTileEntity", int.class, int.class, int.class);
                    logMethodStatus("World.getTileEntity(xyz)", getTileEntity);
                }
            }

            if (tileEntityClass != null && nbttagCompoundClass != null) {
                // TileEntity.save/b(NBTTagCompound)
                save_Block = safeGetMethod(tileEntityClass, new String[]{"save", "b"}, nbttagCompoundClass);
                logMethodStatus("TileEntity.save", save_Block);

                // TileEntity.load/a(NBTTagCompound)
                load_Block = safeGetMethod(tileEntityClass, new String[]{"load", "a"}, nbttagCompoundClass);
                logMethodStatus("TileEntity.load", load_Block);
            }

            // CraftBlock
            craftBlockClass = safeGetClass(getOBCPack() + ".block.CraftBlock");
            logClassStatus("CraftBlock", craftBlockClass);

            if (craftBlockClass != null) {
                // Looked up with a primitive byte parameter; the boxed Byte type would not match.
                setData = safeGetMethod(craftBlockClass, "setData", byte.class);
                logMethodStatus("CraftBlock.setData", setData);
            }

            LogUtil.debug(getLang("nms.module-init-complete", "Block"));
        } catch (Exception e) {
            LogUtil.error(getLang("nms.module-init-fail", "Block", e.getMessage()));
        }
    }

    /**
     * 初始化文本组件相关反射
     */
    private static void initTextComponentRelated() {
        LogUtil.debug(getLang("nms.module-init-start", "TextComponent"));
        try {
            // IChatBaseComponent / Component
            iChatBaseComponentClass = safeGetClass(
                getNMSPack() + ".IChatBaseComponent",
                "net.minecraft.network.chat.IChatBaseComponent",
                "net.minecraft.network.chat.Component"
            );
            logClassStatus("IChatBaseComponent/Component", iChatBaseComponentClass);

            if (iChatBaseComponentClass != null) {
                // getString() 方法
                getString_IChatBaseComponent = safeGetMethod(iChatBaseComponentClass, new String[]{"getString", "a"});
                logMethodStatus("IChatBaseComponent.getString", getString_IChatBaseComponent);
            }

            LogUtil.debug(getLang("nms.module-init-complete", "TextComponent"));
        } catch (Exception e) {
            LogUtil.error(getLang("nms.module-init-fail", "TextComponent", e.getMessage()));
        }
    }

    /**
     * 初始化附魔相关反射
     */
    private static void initEnchantmentRelated() {
        LogUtil.debug(getLang("nms.module-init-start", "Enchantment"));
        try {
            // CraftEnchantment
            craftEnchantmentClass = safeGetClass(getOBCPack() + ".enchantments.CraftEnchantment");
            logClassStatus("CraftEnchantment", craftEnchantmentClass);

            // NMS Enchantment
            nmsEnchantmentClass = safeGetClass(
                getNMSPack() + ".Enchantment",
                "net.minecraft.world.item.enchantment.Enchantment"
            );
            logClassStatus("NMS Enchantment", nmsEnchantmentClass);

            if (craftEnchantmentClass != null && nmsEnchantmentClass != null) {
                // 优先使用getHandle
                getHandle_Enchantment = safeGetMethod(craftEnchantmentClass, "getHandle");
                logMethodStatus("CraftEnchantment.getHandle", getHandle_Enchantment);

                // d/c方法 (根据版本)
                getName_Enchantment = safeGetMethod(nmsEnchantmentClass, new String[]{"d", "c"}, int.class);
                logMethodStatus("Enchantment.getName", getName_Enchantment);

                // 如果getHandle不可用，尝试target字段
                if (getHandle_Enchantment == null) {
                    target = safeGetField(craftEnchantmentClass, "target");
                    logFieldStatus("CraftEnchantment.target", target);
                }
            }

            LogUtil.debug(getLang("nms.module-init-complete", "Enchantment"));
        } catch (Exception e) {
            LogUtil.error(getLang("nms.module-init-fail", "Enchantment", e.getMessage()));
        }
    }

    /**
     * 初始化1.20.5+新版本物品API相关反射
     */
    private static void initNewVersionRelated() {
        LogUtil.debug(getLang("nms.module-init-start", "NewVersion(1.20.5+)"));
        try {
            // Tag / NBTBase
            tagClass = safeGetClass(
                "net.minecraft.nbt.Tag",
                getNMSPack() + ".NBTBase",
                "net.minecraft.nbt.NBTBase"
            );
            // The modern "net.minecraft.nbt.Tag" name was tried before either NBTBase name, so on
            // servers that have it, the NBTBase candidates are never consulted.
            logClassStatus("Tag/NBTBase", tagClass);

            // HolderLookup.Provider (1.20.5+)
            holderLookupProviderClass = safeGetClass("net.minecraft.core.HolderLookup$Provider");
            // The dollar sign is the binary name of the nested Provider type, which is the form
            // Class.forName requires.
            logClassStatus("HolderLookup.Provider", holderLookupProviderClass);

            // MinecraftServer.registryAccess (1.20.5+)
            if (minecraftServer != null) {
                // Needs minecraftServer from the Server module; the four names are tried with no
                // parameters.
                registryAccess = safeGetMethod(minecraftServer,
                    new String[]{"registryAccess", "bc", "aA", "aB"});
                logMethodStatus("MinecraftServer.registryAccess", registryAccess);
            }

            // ItemStack.save(HolderLookup$Provider) (1.20.5+)
            if (nmsItemStackClass != null && holderLookupProviderClass != null) {
                // Instance method taking only the Provider, distinct from the older save that
                // takes an NBTTagCompound.
                save_ItemStack_v2 = safeGetMethod(nmsItemStackClass,
                    new String[]{"save", "a"}, holderLookupProviderClass);
                logMethodStatus("ItemStack.save(Provider) [1.20.5+]", save_ItemStack_v2);
            }

            // ItemStack.parse(Provider, Tag) (1.20.5+) — 静态方法
            if (nmsItemStackClass != null && holderLookupProviderClass != null && tagClass != null) {
                parse_ItemStack_static = safeGetMethod(nmsItemStackClass,
                    new String[]{"parse", "a"}, holderLookupProviderClass, tagClass);
                logMethodStatus("ItemStack.parse(Provider, Tag) [1.20.5+ 静态]", parse_ItemStack_static);
            }

            // ItemStack.CODEC (1.21.5+) — 仅在 save(Provider) 不可用时尝试
            if (save_ItemStack_v2 == null && nmsItemStackClass != null && holderLookupProviderClass != null) {
                // The codec route is only resolved when save(Provider) was not found, so on
                // servers that have that method the codec fields stay null.
                initItemCodec();
            }

            // 汇总日志
            if (save_ItemStack_v2 != null && parse_ItemStack_static != null) {
                // Precedence of the summary: save plus parse first, then the codec trio, then the
                // old NBTTagCompound save; only the log message depends on this order.
                LogUtil.info("[NMS] 1.20.5+ 新版物品API已就绪 (DataComponents)");
            } else if (isCodecItemAPI()) {
                LogUtil.info("[NMS] 1.21.5+ 物品API已就绪 (ItemStack.CODEC)");
            } else if (save_ItemStack != null) {
                LogUtil.info("[NMS] 使用旧版物品API (NBTTagCompound)");
            } else {
                LogUtil.warning("[NMS] 警告：新旧版物品API均未找到，物品NBT功能不可用！");
            }
            LogUtil.debug(getLang("nms.module-init-complete", "NewVersion(1.20.5+)"));
        } catch (Exception e) {
            LogUtil.error(getLang("nms.module-init-fail", "NewVersion(1.20.5+)", e.getMessage()));
        }
    }

    /**
     * 初始化 ItemStack.CODEC 及相关类实例（1.21.5+）
     * 解析 CODEC 字段值、NbtOps.INSTANCE，以及 createSerializationContext 方法
     * 解析失败时各字段保持 null，调用方通过 isCodecItemAPI() 判断可用性
     */
    private static void initItemCodec() {
        try {
            // 1. ItemStack.CODEC — 静态字段获取
            Field codecField = nmsItemStackClass.getField("CODEC");

            // 2. 解析相关类（安全检查，类不存在不抛异常）
            Class<?> nbtOpsClass = safeGetClass("net.minecraft.nbt.NbtOps");
            Class<?> dynamicOpsInterface = safeGetClass("com.mojang.serialization.DynamicOps");
            // Either class missing returns early with all three codec fields still null.
            if (nbtOpsClass == null || dynamicOpsInterface == null) return;

            // 3. 获取 createSerializationContext 方法
            Method createContextMethod = safeGetMethod(holderLookupProviderClass,
                "createSerializationContext", dynamicOpsInterface);
            // Looked up on the Provider class with a DynamicOps parameter; absence again returns
            // with nothing assigned.
            if (createContextMethod == null) return;

            // 4. 获取 NbtOps.INSTANCE 静态实例
            Field nbtOpsInstanceField = nbtOpsClass.getField("INSTANCE");
            // Every lookup that can fail runs before these assignments, and
            // createSerializationContext is assigned last, so isCodecItemAPI turns true only once
            // the codec and NbtOps values are in place.
            nbtOps = nbtOpsInstanceField.get(null);
            itemStackCodec = codecField.get(null);
            createSerializationContext = createContextMethod;
        } catch (Exception e) {
            // 失败时保持未赋值的字段为 null
        }
        // Logged against createSerializationContext, which is non-null only when the whole codec
        // setup succeeded.
        logMethodStatus("ItemStack.CODEC [1.21.5+]", createSerializationContext);
    }

    /**
     * 检查是否可使用 ItemStack.CODEC API（1.21.5+ codec-based 物品序列化）
     * 返回 true 表示 CODEC 实例、NbtOps 实例、createSerializationContext 方法均已就绪。
     *
     * @return codec API 是否可用
     */
    public static boolean isCodecItemAPI() {
        // All three are needed together: the codec, the NbtOps instance, and the method that
        // builds a serialization context from that instance.
        return itemStackCodec != null && nbtOps != null && createSerializationContext != null;
    }

    /**
     * 设置所有公开方法字段可访问
     */
    private static void setAllMethodsAccessible() {
        try {
            int count = 0;
            // getFields yields this class's public static fields. Only values that are Method
            // objects are flagged, so null method fields, Class fields, the codec objects and the
            // two Field values are skipped; the Field values were already made accessible in
            // safeGetField.
            for (Field field : NMSUtil.class.getFields()) {
                Object value = field.get(null);
                if (value instanceof Method) {
                    ((Method) value).setAccessible(true);
                    count++;
                }
            }
            LogUtil.debug(getLang("nms.methods-accessible", count));
        } catch (Exception e) {
            // A failure here is logged at debug level only and does not stop initialized from
            // being set.
            LogUtil.debug(getLang("nms.methods-accessible-fail", e.getMessage()));
        }
    }

    // ==================== 兼容方法 ====================

    /**
     * 安全获取类，尝试多个可能的类名
     * @param classNames 类名数组
     * @return 找到的类，如果都不存在则返回null
     */
    private static Class<?> safeGetClass(String... classNames) {
        for (String className : classNames) {
            try {
                // The first name that loads wins; Class.forName also initializes the class it
                // loads.
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                // 继续尝试下一个
            }
        }
        return null;
    }

    /**
     * 安全获取方法，尝试多个可能的方法名（支持混淆映射演变）
     * @param clazz 要获取方法的类
     * @param methodNames 可能的方法名数组
     * @param parameterTypes 参数类型
     * @return 找到的方法，如果都不存在则返回null
     */
    private static Method safeGetMethod(Class<?> clazz, String[] methodNames, Class<?>... parameterTypes) {
        // A null class returns null directly, which lets module code pass the result of a failed
        // safeGetClass without its own check.
        if (clazz == null) return null;

        // 依次尝试每个可能的方法名
        for (String methodName : methodNames) {
            try {
                // getDeclaredMethod needs exact parameter types and sees only methods declared on
                // clazz itself, not inherited ones; the first matching name is returned.
                return clazz.getDeclaredMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException e) {
                // 继续尝试下一个方法名
            }
        }

        // 如果所有名称都找不到，返回null
        return null;
    }

    /**
     * 安全获取方法（单个方法名）
     * @param clazz 要获取方法的类
     * @param methodName 方法名
     * @param parameterTypes 参数类型
     * @return 找到的方法，如果都不存在则返回null
     */
    private static Method safeGetMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        // Wraps the single name in an array so both overloads share the same search loop.
        return safeGetMethod(clazz, new String[]{methodName}, parameterTypes);
    }

    /**
     * 安全获取字段，尝试多个可能的字段名（支持混淆映射演变）
     * @param clazz 要获取字段的类
     * @param fieldNames 可能的字段名数组
     * @return 找到的字段，如果都不存在则返回null
     */
    private static Field safeGetField(Class<?> clazz, String... fieldNames) {
        if (clazz == null) return null;

        for (String fieldName : fieldNames) {
            try {
                // getField covers public fields, inherited ones included; getDeclaredField then
                // covers non-public fields declared on clazz itself. Either way the field is made
                // accessible before it is returned.
                Field field = clazz.getField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                try {
                    Field field = clazz.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    return field;
                } catch (NoSuchFieldException e2) {
                    // 继续尝试下一个字段名
                }
            }
        }

        return null;
    }

    // ==================== 初始化诊断日志辅助方法 ====================

    /**
     * 记录类查找结果（调试日志）
     */
    private static void logClassStatus(String name, Class<?> clazz) {
        if (clazz != null) {
            LogUtil.debug(getLang("nms.class-found", name, clazz.getName()));
        } else {
            // Missing classes log at warning level, so they show even when debug output is off.
            LogUtil.warning(getLang("nms.class-not-found", name));
        }
    }

    /**
     * 记录方法查找结果（调试日志）
     */
    private static void logMethodStatus(String name, Method method) {
        if (method != null) {
            LogUtil.debug(getLang("nms.method-found", name));
        } else {
            // Same split as logClassStatus: found members log at debug level, missing ones at
            // warning level.
            LogUtil.warning(getLang("nms.method-not-found", name));
        }
    }

    /**
     * 记录字段查找结果（调试日志）
     */
    private static void logFieldStatus(String name, Field field) {
        if (field != null) {
            LogUtil.debug(getLang("nms.field-found", name));
        } else {
            // Uses the same debug-for-found, warning-for-missing split as the class and method
            // helpers.
            LogUtil.warning(getLang("nms.field-not-found", name));
        }
    }

    // ==================== Getter 方法 ====================

    /**
     * 获取版本号
     */
    public static String getVersion() {
        // Either a segment taken from the server package or a value built from the Bukkit API,
        // such as "v1_21_R1".
        return version;
    }

    /**
     * 获取NMS包路径
     * 主版本号 >= 17 时返回 net.minecraft.server，
     * 否则返回带版本号的包路径（net.minecraft.server.vX_X_X）
     *
     * @return NMS包路径
     */
    public static String getNMSPack() {
        // Example: majorVersion 16 with version "v1_16_R3" gives "net.minecraft.server.v1_16_R3",
        // while 17 or higher gives the flat package. An unparsed majorVersion of 0 takes the
        // versioned form.
        if (isVersionAtLeast(17)) {
            return "net.minecraft.server";
        }
        return "net.minecraft.server." + version;
    }

    /**
     * 获取OBC包路径
     * 根据检测结果决定是否带版本后缀
     * @return OBC包路径
     */
    public static String getOBCPack() {
        // Follows detectObcVersioned: "org.bukkit.craftbukkit.v1_20_R3" on versioned servers, the
        // flat package otherwise.
        if (obcVersioned) {
            return "org.bukkit.craftbukkit." + version;
        }
        return "org.bukkit.craftbukkit";
    }

    /**
     * 获取初始化状态
     */
    public static boolean isInitialized() {
        // True only after initializeReflection returned without throwing; individual members may
        // still be null.
        return initialized;
    }

    /**
     * 获取初始化错误信息
     */
    public static String getInitError() {
        // Holds the exception message, which may itself be null.
        return initError;
    }

    /**
     * 检查是否为高版本（1.13+）
     * @return 是否为高版本
     */
    public static boolean isHighVersion() {
        // Both this check and isMojangMapped return false when majorVersion could not be parsed
        // and is 0.
        return isVersionAtLeast(13);
    }

    /**
     * 判断是否使用 Mojang 官方映射版本（1.17+）
     * @return 是否使用官方映射
     */
    public static boolean isMojangMapped() {
        return isVersionAtLeast(17);
    }

    /**
     * 检查是否已初始化新版物品API（1.20.5+）
     * @return 是否可用
     */
    public static boolean isNewItemAPI() {
        // Only save(Provider) is checked; parse_ItemStack_static may still be null when this
        // returns true.
        return save_ItemStack_v2 != null;
    }

    /**
     * 获取注册表查找上下文（1.20.5+用于物品反序列化）
     * @return HolderLookup.Provider 实例，如果不可用则返回null
     */
    public static Object getRegistryLookup() {
        try {
            // Without registryAccess there is nothing to call, so no server instance is fetched.
            if (registryAccess == null) {
                return null;
            }

            // 获取MinecraftServer实例
            Object server = null;
            if (getServer != null) {
                // Invoked as a static method, with no target.
                server = getServer.invoke(null);
            }

            // 如果上面方法失败，尝试从CraftServer获取
            if (server == null) {
                // The CraftServer route runs only when the static method is missing or returned
                // null; an exception from the static call goes straight to the catch instead.
                Object craftServer = Bukkit.getServer();
                // 通过CraftServer.getServer()获取MinecraftServer
                Method getServerMethod = craftServer.getClass().getMethod("getServer");
                getServerMethod.setAccessible(true);
                server = getServerMethod.invoke(craftServer);
            }

            if (server == null) {
                return null;
            }

            // Called on the server instance. The result is returned unchanged, so its type is
            // whatever the bound registryAccess method declares.
            return registryAccess.invoke(server);
        } catch (Exception e) {
            LogUtil.error("[NMS] 获取注册表上下文失败", e);
            // Failures are logged with their stack trace and reported to the caller as null, the
            // same as when registryAccess is missing.
            return null;
        }
    }

    /**
     * 获取主版本号
     * 解析自 Server.getMinecraftVersion()、Bukkit.getBukkitVersion() 或版本后缀，
     * 如 1.21.1 → 21，1.20.2 → 20
     * 用于版本判断逻辑（如哪些方法、字段在哪些版本可用）
     *
     * @return 主版本号，如 21(1.21.x)，解析失败为 0
     */
    public static int getMajorVersion() {
        return majorVersion;
    }

    /**
     * 版本比较：当前服务器版本是否 >= 指定主版本号
     * 例如：isVersionAtLeast(17) 在 1.17+ 返回 true
     *
     * @param major 最低主版本号
     * @return 当前版本是否至少为 1.major.x
     */
    public static boolean isVersionAtLeast(int major) {
        // Example: on 1.20.x majorVersion is 20, so isVersionAtLeast(17) is true and
        // isVersionAtLeast(21) is false.
        return majorVersion >= major;
    }

    /**
     * 版本范围检查：当前服务器版本是否在 [minMajor, maxMajor] 范围内
     * 例如：isVersionBetween(17, 20) 检查 1.17.x ~ 1.20.x
     *
     * @param minMajor 最低主版本号
     * @param maxMajor 最高主版本号
     * @return 当前版本是否在指定范围内
     */
    public static boolean isVersionBetween(int minMajor, int maxMajor) {
        // Both bounds are inclusive: with majorVersion 20, isVersionBetween(17, 20) is true and
        // isVersionBetween(21, 22) is false.
        return majorVersion >= minMajor && majorVersion <= maxMajor;
    }

}
