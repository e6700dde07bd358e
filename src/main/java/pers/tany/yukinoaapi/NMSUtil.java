/*
 * Resolves, once at class load, version-specific server classes, methods and fields by reflection
 * and stores them in public static fields for other code to invoke. The version token comes from
 * the CraftBukkit server class's package, and getNMSPack and getOBCPack build package prefixes
 * from it. Where member names differ between server versions, nested try/catch blocks try
 * candidate names or signatures in order and keep the first that exists. Lookups whose failure is
 * ignored leave their field null; any other failure stops the remaining lookups, prints the stack
 * trace and leaves later fields null. Finally each Method field that was found is made accessible.
 */
package pers.tany.yukinoaapi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

/**
 * 进行版本兼容性处理的所有方法集合类
 */
@SuppressWarnings("JavaReflectionMemberAccess")
public class NMSUtil {
    /**
     * Dots become commas before splitting because String.split takes a regex; element 3 is the
     * fourth package segment, so the server class's package must have at least four segments or
     * class initialisation fails here.
     */
    private static final String version = Bukkit.getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3];
    /**
     * These public fields are assigned only by the static block below; a null value means that
     * lookup failed or was never reached.
     */
    public static Field playerConnection;
    public static Class<?> packetPlayOutChat;
    public static Method send;
    // 玩家
    public static Method getHandle_Player;
    public static Class<?> iChatBaseComponent;
    public static Class<?> chatComponentText;
    public static Class<?> chatMessageType;
    // 物品
    public static Class<?> nbttagCompoundClass;
    public static Class<?> craftItemStack;
    public static Method asNMSCopy;
    public static Method save_ItemStack;
    public static Class<?> nmsItemStackClass;
    // 服务器
    public static Class<?> minecraftServer;
    public static Method getServer;
    // 实体
    public static Class<?> craftEntityClass;
    public static Class<?> nmsEntityClass;
    public static Method getHandle_Entity;
    public static Method getSaveID;
    public static Method getName_Entity;
    public static Method getDisplayName_Entity;

    public static Class<?> mojangsonParser;
    public static Class<?> nmsItemClass;
    public static Method parse;
    public static Method setTag;
    public static Method load_ItemStack;
    public static Method asBukkitCopy;
    public static Method save_Entity;
    public static Method setNbttagCompound;
    // 世界
    public static Class<?> craftServerClass;
    public static Method getEntity;
    public static Class<?> craftWorldClass;
    public static Method getHandle_Word;
    public static Class<?> nmsWorldClass;
    public static Class<?> tileEntityClass;
    public static Class<?> blockPositionClass;
    public static Method getTileEntity;
    public static Method save_Block;
    // 方块
    public static Method load_Block;
    public static Method setData;
    public static Class<?> craftBlockClass;
    public static Method setTileEntity;
    public static Class<?> iChatBaseComponentClass;
    public static Method getString_IChatBaseComponent;
    public static Method getName_ItemStack;
    public static Method getItem;
    public static Method getName_Item;
    public static Class<?> craftEnchantmentClass;
    public static Class<?> nmsEnchantmentClass;
    public static Method getHandle_Enchantment;
    public static Method getName_Enchantment;
    /**
     * Assigned only when the getHandle or d lookup for enchantments fails.
     */
    public static Field target;

    static {
        // A failure not covered by an inner catch jumps straight to the outer catch, skipping
        // every lookup after it in this block.
        try {
            // 发送消息
            try {
                // If any lookup in this chat group throws, the fields after it in the group stay
                // null, but initialisation continues with the item lookups.
                playerConnection = Class.forName(getNMSPack() + ".EntityPlayer").getField("playerConnection");
                packetPlayOutChat = Class.forName(getNMSPack() + ".PacketPlayOutChat");
                send = Class.forName(getNMSPack() + ".PlayerConnection").getDeclaredMethod("sendPacket", Class.forName(getNMSPack() + ".Packet"));
                getHandle_Player = Class.forName(getOBCPack() + ".entity.CraftPlayer").getDeclaredMethod("getHandle");
                iChatBaseComponent = Class.forName(getNMSPack() + ".IChatBaseComponent");
                chatComponentText = Class.forName(getNMSPack() + ".ChatComponentText");
                chatMessageType = Class.forName(getNMSPack() + ".ChatMessageType");
            } catch (Exception ignore) {
            }
            nmsItemStackClass = Class.forName(getNMSPack() + ".ItemStack");
            craftItemStack = Class.forName(getOBCPack() + ".inventory.CraftItemStack");
            nbttagCompoundClass = Class.forName(getNMSPack() + ".NBTTagCompound");
            // getDeclaredMethod finds only members declared on that exact class, whereas
            // getMethod, used for setTag and load_ItemStack, finds public members including
            // inherited ones.
            asNMSCopy = craftItemStack.getDeclaredMethod("asNMSCopy", ItemStack.class);
            // 保存物品、实体
            save_ItemStack = nmsItemStackClass.getDeclaredMethod("save", nbttagCompoundClass);
            minecraftServer = Class.forName(getNMSPack() + ".MinecraftServer");
            getServer = minecraftServer.getDeclaredMethod("getServer");
            craftEntityClass = Class.forName(getOBCPack() + ".entity.CraftEntity");
            nmsEntityClass = Class.forName(getNMSPack() + ".Entity");
            try {
                // Falls back to the single-letter name e with the same compound parameter when no
                // save method exists.
                save_Entity = nmsEntityClass.getDeclaredMethod("save", nbttagCompoundClass);
            } catch (Exception e) {
                save_Entity = nmsEntityClass.getDeclaredMethod("e", nbttagCompoundClass);
            }

            getHandle_Entity = craftEntityClass.getDeclaredMethod("getHandle");
            getName_Entity = nmsEntityClass.getDeclaredMethod("getName");
            try {
                // Optional: getDisplayName_Entity and getSaveID stay null when absent, so callers
                // must check them before invoking.
                getDisplayName_Entity = nmsEntityClass.getDeclaredMethod("getDisplayName");
            } catch (Exception ignore) {
            }
            try {
                getSaveID = nmsEntityClass.getDeclaredMethod("getSaveID");
            } catch (Exception ignore) {
            }
            // 生成物品
            mojangsonParser = Class.forName(getNMSPack() + ".MojangsonParser");
            nmsItemClass = Class.forName(getNMSPack() + ".Item");
            parse = mojangsonParser.getDeclaredMethod("parse", String.class);
            setTag = nmsItemStackClass.getMethod("setTag", nbttagCompoundClass);
            try {
                // Tries load, then c, then a, each taking the compound; if all three are missing,
                // the last exception reaches the outer catch.
                load_ItemStack = nmsItemStackClass.getMethod("load", nbttagCompoundClass);
            } catch (Exception e) {
                try {
                    load_ItemStack = nmsItemStackClass.getMethod("c", nbttagCompoundClass);
                } catch (Exception f) {
                    load_ItemStack = nmsItemStackClass.getMethod("a", nbttagCompoundClass);
                }
            }
            asBukkitCopy = craftItemStack.getDeclaredMethod("asBukkitCopy", nmsItemStackClass);
            try {
                // Tries f, then e, then load for the entity's compound method; this search is
                // independent of the save_Entity lookup above.
                setNbttagCompound = nmsEntityClass.getDeclaredMethod("f", nbttagCompoundClass);
            } catch (Exception e) {
                try {
                    setNbttagCompound = nmsEntityClass.getDeclaredMethod("e", nbttagCompoundClass);
                } catch (Exception f) {
                    setNbttagCompound = nmsEntityClass.getDeclaredMethod("load", nbttagCompoundClass);
                }
            }
            // 生成实体
            craftServerClass = Class.forName(getOBCPack() + ".CraftServer");
            getEntity = craftEntityClass.getDeclaredMethod("getEntity", craftServerClass, nmsEntityClass);
            // 获取方块
            craftWorldClass = Class.forName(getOBCPack() + ".CraftWorld");
            getHandle_Word = craftWorldClass.getDeclaredMethod("getHandle");
            nmsWorldClass = Class.forName(getNMSPack() + ".World");
            tileEntityClass = Class.forName(getNMSPack() + ".TileEntity");
            try {
                // Uses the BlockPosition signatures when that class and both methods exist; if any
                // of them is missing, both methods are looked up again with separate int x, y and
                // z parameters.
                blockPositionClass = Class.forName(getNMSPack() + ".BlockPosition");
                getTileEntity = nmsWorldClass.getDeclaredMethod("getTileEntity", blockPositionClass);
                setTileEntity = nmsWorldClass.getDeclaredMethod("setTileEntity", blockPositionClass, tileEntityClass);
            } catch (Exception e) {
                getTileEntity = nmsWorldClass.getDeclaredMethod("getTileEntity", int.class, int.class, int.class);
                setTileEntity = nmsWorldClass.getDeclaredMethod("setTileEntity", int.class, int.class, int.class, tileEntityClass);
            }
            try {
                // Falls back to b when no save method takes the compound.
                save_Block = tileEntityClass.getDeclaredMethod("save", nbttagCompoundClass);
            } catch (Exception e) {
                save_Block = tileEntityClass.getDeclaredMethod("b", nbttagCompoundClass);
            }
            try {
                // Tries load taking only the compound, then a, then load taking IBlockData before
                // the compound.
                load_Block = tileEntityClass.getDeclaredMethod("load", nbttagCompoundClass);
            } catch (Exception e) {
                try {
                    load_Block = tileEntityClass.getDeclaredMethod("a", nbttagCompoundClass);
                } catch (Exception f) {
                    load_Block = tileEntityClass.getDeclaredMethod("load", Class.forName(getNMSPack() + ".IBlockData"), nbttagCompoundClass);
                }
            }
            // 生成方块
            craftBlockClass = Class.forName(getOBCPack() + ".block.CraftBlock");
            // setData takes a raw byte data value.
            setData = craftBlockClass.getDeclaredMethod("setData", byte.class);
            try {
                getName_ItemStack = nmsItemStackClass.getDeclaredMethod("getName");
            } catch (Exception e) {
                getName_ItemStack = nmsItemStackClass.getDeclaredMethod("k");
            }
            getItem = nmsItemStackClass.getDeclaredMethod("getItem");
            try {
                // Looks up the same class as iChatBaseComponent again, so this field is set even
                // if the chat group failed before reaching it; a failure here leaves getString and
                // getName_Item null without stopping initialisation.
                iChatBaseComponentClass = Class.forName(getNMSPack() + ".IChatBaseComponent");
                getString_IChatBaseComponent = iChatBaseComponentClass.getDeclaredMethod("getString");
                getName_Item = nmsItemClass.getMethod("h", nmsItemStackClass);
            } catch (Exception ignore) {

            }
            craftEnchantmentClass = Class.forName(getOBCPack() + ".enchantments.CraftEnchantment");
            nmsEnchantmentClass = Class.forName(getNMSPack() + ".Enchantment");
            try {
                // If getHandle resolves but d does not, the catch still runs, so
                // getHandle_Enchantment keeps its value while target and the c method are also
                // looked up.
                getHandle_Enchantment = craftEnchantmentClass.getDeclaredMethod("getHandle");
                getName_Enchantment = nmsEnchantmentClass.getDeclaredMethod("d", int.class);
            } catch (Exception e) {
                target = craftEnchantmentClass.getDeclaredField("target");
                getName_Enchantment = nmsEnchantmentClass.getDeclaredMethod("c", int.class);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Runs even after the outer catch, so whatever resolved is still made accessible; the
        // private version field is not visited, null fields fail the instanceof test, and
        // Field-typed values such as target are skipped.
        for (Field field : NMSUtil.class.getFields()) {
            try {
                // The argument to get is ignored for static fields, so passing the class object is
                // enough.
                if (field.get(NMSUtil.class) instanceof Method) {
                    Method method = (Method) field.get(NMSUtil.class);
                    method.setAccessible(true);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the package segment read once at class load, not a parsed version number.
     */
    public static String getVersion() {
        return version;
    }

    public static String getNMSPack() {
        // Prefix for server-internal classes: the fixed package plus the version token, to which
        // callers append "." and a class name.
        return "net.minecraft.server." + version;
    }

    public static String getOBCPack() {
        // Prefix for CraftBukkit implementation classes, built the same way from the same token.
        return "org.bukkit.craftbukkit." + version;
    }
}
