/*
 * Item helpers cover empty checks, name lookup and conversion between ItemStack and SNBT strings.
 * Name and NBT work go through reflective handles held by NMSUtil. When NMSUtil.save_ItemStack is
 * null, the three NBT methods pass the work to ModernItemNbt instead. Each NBT method catches
 * failures and logs them through LogUtil, then returns an empty string or null rather than
 * throwing.
 */
package pers.tany.yukinoaapi.interfacepart.item;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.annotation.Nullable;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pers.tany.yukinoaapi.realizationpart.builder.ItemBuilder;
import pers.tany.yukinoaapi.util.LogUtil;
import pers.tany.yukinoaapi.util.NMSUtil;

/**
 * 物品相关
 */
public interface IItem {

    /** 旧版 ItemStack 保存方法不可用时，物品 NBT 读写改走 ModernItemNbt */
    static boolean useNbtApiForItem() {
        // Read from NMSUtil on every call, so each NBT method picks its path afresh.
        return NMSUtil.save_ItemStack == null;
    }

    /**
     * 判断是否拿着空气
     */
    static boolean isEmptyHand(Player player) {
        return isEmpty(player.getItemInHand());
    }

    /**
     * 判断是否为空气
     */
    static boolean isEmpty(@Nullable ItemStack itemStack) {
        // Null and Material.AIR count as empty; any other material counts as present.
        return itemStack == null || itemStack.getType().equals(Material.AIR);
    }

    /** 获取物品名称：优先显示名称，其次 NMS 名称，失败时返回材质名 */
    @Nullable
    static String getName(ItemStack itemStack) {
        ItemMeta meta = itemStack.getItemMeta();
        // 第一层：尝试从 ItemMeta 获取显示名称
        if (meta != null && meta.hasDisplayName()) {
            return meta.getDisplayName();
        }
        // 第二层：尝试从 NMS 获取本地化名称
        try {
            Method asNMSCopy = NMSUtil.asNMSCopy;
            Object nmsItemStack = asNMSCopy.invoke(null, itemStack);
            String nmsPath = null;
            boolean vanillaGot = false;

            // 标准路径：通过 Item 获取名称
            Method getItem = NMSUtil.getItem;
            Method getName_Item = NMSUtil.getName_Item;
            Method getString = NMSUtil.getString_IChatBaseComponent;
            // The Item-based path runs only when ItemNameReflection.nameByItemUsable accepts the
            // three handles. An exception inside it leaves vanillaGot false, so the ItemStack
            // getName path runs next.
            if (ItemNameReflection.nameByItemUsable(getItem, getName_Item, getString)) {
                try {
                    Object nmsItem = getItem.invoke(nmsItemStack);
                    nmsPath = getString.invoke(getName_Item.invoke(nmsItem, nmsItemStack)).toString();
                    vanillaGot = true;
                } catch (Exception ignored) {
                }
            }

            if (!vanillaGot) {
                // 降级路径：直接调用 ItemStack 的 getName 方法
                Method getName = NMSUtil.getName_ItemStack;
                Object nmsName = getName.invoke(nmsItemStack);
                // The ItemStack name call may give a plain String or a chat component; a component
                // is turned into text through getString.
                if (nmsName instanceof String) {
                    nmsPath = (String) nmsName;
                } else {
                    nmsPath = getString.invoke(nmsName).toString();
                }
            }

            // 检查返回结果
            String[] nmsPaths = nmsPath.split("\\.");
            // A result with three or more dot-separated parts, such as "item.minecraft.diamond",
            // is taken as an untranslated key, and the material name DIAMOND is returned instead;
            // a plain name such as "Diamond" passes through.
            if (nmsPaths.length > 2) {
                return itemStack.getType().toString();
            }
            return nmsPath;
        } catch (Exception e) {
            // 兜底：返回材质名
            return itemStack.getType().toString();
        }
    }

    /** 获取物品 NBT */
    @Nullable
    static String getItemNBT(ItemStack itemStack) {
        if (useNbtApiForItem()) {
            try {
                return ModernItemNbt.toSnbt(itemStack);
            } catch (Exception e) {
                LogUtil.error("[IItem] 序列化物品失败", e);
                return "";
            }
        }
        try {
            Method asNMSCopy = NMSUtil.asNMSCopy;
            Object nmsItemStack = asNMSCopy.invoke(null, itemStack);

            // 获取 NBT
            Class<?> nbttagCompoundClass = NMSUtil.nbttagCompoundClass;
            Method itemStackSave = NMSUtil.save_ItemStack;

            // A fresh compound is filled by the save method, and the string form of its result is
            // the SNBT returned.
            Object nbttagComp = nbttagCompoundClass.newInstance();
            return itemStackSave.invoke(nmsItemStack, nbttagComp).toString();
        } catch (Exception e) {
            LogUtil.error("[IItem] 获取物品NBT失败", e);
            return "";
        }
    }

    /** 反序列化 NBT 创建物品 */
    @Nullable
    static ItemStack getItemStack(String nbt) {
        if (useNbtApiForItem()) {
            try {
                ItemStack item = ModernItemNbt.fromSnbt(nbt);
                if (item == null) {
                    // Only the first 100 characters of the NBT go into the warning, so long input
                    // does not flood the log.
                    LogUtil.warning("[IItem] 从NBT解析物品返回空，NBT可能格式不正确: " + nbt.substring(0, Math.min(nbt.length(), 100)));
                }
                return item;
            } catch (Exception e) {
                LogUtil.error("[IItem] 从NBT字符串创建物品失败", e);
                return null;
            }
        }
        try {
            // 解析 SNBT 字符串创建 NBTTagCompound（反射）
            Method stringTagParser = NMSUtil.parse;

            Method asBukkitCopy = NMSUtil.asBukkitCopy;

            Object compound = stringTagParser.invoke(null, nbt);

            // 使用反射获取 ItemStack 创建方法
            Method asNMSCopy = NMSUtil.asNMSCopy;
            Method itemStackLoad = NMSUtil.load_ItemStack;

            // 先以石头为底物品，再把 NBT 加载进去
            Object baseItemStack = asNMSCopy.invoke(null, new ItemBuilder("STONE").getItemStack());

            itemStackLoad.invoke(baseItemStack, compound);

            ItemStack result = (ItemStack) asBukkitCopy.invoke(null, baseItemStack);
            // A null or non-stone result means the load changed the item, so it is returned as is.
            // A stone result means either that the NBT describes stone or that the load had no
            // effect, so the constructor path is tried next.
            if (result == null || !"STONE".equals(result.getType().name())) {
                return result;
            }

            // 结果仍是石头时，尝试用 NBT 构造函数直接生成
            try {
                Constructor<?> itemStackConstructor = NMSUtil.nmsItemStackClass.getDeclaredConstructor(NMSUtil.nbttagCompoundClass);
                itemStackConstructor.setAccessible(true);
                Object nmsItemStack = itemStackConstructor.newInstance(compound);
                ItemStack fallback = (ItemStack) asBukkitCopy.invoke(null, nmsItemStack);
                // The constructor result is used only if it is neither stone nor air; otherwise
                // the stone result from the load is returned.
                if (fallback != null && !"STONE".equals(fallback.getType().name()) && !"AIR".equals(fallback.getType().name())) {
                    return fallback;
                }
            } catch (Exception ignored) {
            }
            return result;
        } catch (Exception e) {
            LogUtil.error("[IItem] 从NBT字符串创建物品失败", e);
            return null;
        }
    }

    /** 设置物品 NBT */
    @Nullable
    static ItemStack getItemStack(ItemStack usedItemStack, String nbt) {
        if (useNbtApiForItem()) {
            try {
                return ModernItemNbt.merge(usedItemStack, nbt);
            } catch (Exception e) {
                LogUtil.error("[IItem] 设置物品NBT失败", e);
                return null;
            }
        }
        try {
            Method asNMSCopy = NMSUtil.asNMSCopy;
            Method stringTagParser = NMSUtil.parse;
            Method asBukkitCopy = NMSUtil.asBukkitCopy;
            Method itemStackSetTag = NMSUtil.setTag;

            // The parsed compound goes to NMSUtil.setTag on an NMS copy of usedItemStack, and the
            // Bukkit copy of that NMS stack is returned.
            Object nbtTag = stringTagParser.invoke(null, nbt);
            Object nmsItemStack = asNMSCopy.invoke(null, usedItemStack);
            itemStackSetTag.invoke(nmsItemStack, nbtTag);
            return (ItemStack) asBukkitCopy.invoke(null, nmsItemStack);
        } catch (Exception e) {
            LogUtil.error("[IItem] 设置物品NBT失败", e);
            return null;
        }
    }

}
