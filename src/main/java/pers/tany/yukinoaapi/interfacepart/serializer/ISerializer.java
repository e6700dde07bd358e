/*
 * Turns items, whole inventories, entities, blocks and locations into strings and back, mostly by
 * joining fields with fixed %Serializer...% separators and passing the text through IEncrypt with
 * the key "serializer". Item writes pick a format from the ProtocolLibItem config flag together
 * with ProtocolLibItems.canWrite(). Item reads first test for the built-in format through
 * ItemDataInspector.decodeEncrypted and only then fall back to ProtocolLibItems, so data in either
 * format stays readable whichever way the flag is set. Inventory strings embed one item string per
 * slot, so they inherit the same format choice. Restoring items, entities and blocks relies on
 * reflected NMS methods held in NMSUtil, and a failing reflective call is printed and ends in
 * null.
 */
package pers.tany.yukinoaapi.interfacepart.serializer;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

import pers.tany.yukinoaapi.Main;
import pers.tany.yukinoaapi.interfacepart.block.IBlock;
import pers.tany.yukinoaapi.interfacepart.encrypt.IEncrypt;
import pers.tany.yukinoaapi.interfacepart.entity.IEntity;
import pers.tany.yukinoaapi.interfacepart.item.IItem;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;
import pers.tany.yukinoaapi.realizationpart.builder.ItemBuilder;
import pers.tany.yukinoaapi.util.NMSUtil;

/**
 * 物品栏、实体、坐标等数据的序列化与反序列化。
 *
 * <p>物品格式：
 * <ul>
 *   <li>反序列化（读）同时识别插件内置加密格式与 ProtocolLib 格式；</li>
 *   <li>序列化（写）按配置走：开启了 {@code ProtocolLibItem} 且 ProtocolLib 可用则写 ProtocolLib 格式；否则写本插件内置加密格式。</li>
 * </ul></p>
 */
public interface ISerializer {

    /**
     * 序列化物品（保留数量）。
     *
     * @param itemStack 物品
     * @return 序列化后的字符串
     */
    static @Nullable String serializerItemStack(ItemStack itemStack) {
        // Delegates with alone=false, so the stack's current amount is written.
        return serializerItemStack(itemStack, false);
    }

    /**
     * 序列化物品。
     *
     * @param itemStack 物品
     * @param alone     是否只保存单个（数量记为 1）
     * @return 序列化后的字符串
     */
    static @Nullable String serializerItemStack(ItemStack itemStack, boolean alone) {
        // The ProtocolLib format is used only when the config flag is on and the StreamSerializer
        // class was found; canWrite() warns when the flag is on but the library is missing, and
        // the built-in format below is written instead.
        if (Main.config.getBoolean("ProtocolLibItem") && ProtocolLibItems.canWrite()) {
            // Works on a clone so that forcing the amount to 1 for alone leaves the caller's stack
            // unchanged.
            ItemStack i = itemStack.clone();
            i.setAmount(alone ? 1 : i.getAmount());
            try {
                return ProtocolLibItems.serialize(i);
            } catch (Exception e) {
                // A ProtocolLib failure becomes null here; it does not fall through to the
                // built-in format.
                e.printStackTrace();
                return null;
            }
        }
        try {
            ItemStack i = itemStack.clone();
            i.setAmount(alone ? 1 : i.getAmount());
            // Four fields are joined by %SerializerItem%, for example a stack of 16 with
            // durability 0 becomes TYPE%SerializerItem%16%SerializerItem%0%SerializerItem%
            // followed by the NBT text, and the result is encrypted; readers split on the same
            // separator and read parts 0 to 3.
            return IEncrypt.encrypt(i.getType().toString()
                            + "%SerializerItem%" + i.getAmount()
                            + "%SerializerItem%" + i.getDurability()
                            + "%SerializerItem%" + IItem.getItemNBT(i),
                    "serializer");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 反序列化物品。
     *
     * <p>先识别插件内置加密格式，再尝试 ProtocolLib 格式；
     * 都不匹配时返回 {@code null}。</p>
     *
     * @param data 序列化字符串
     * @return 物品，无法还原时返回 null
     */
    static @Nullable ItemStack deserializeItemStack(String data) {
        // With the flag on, canRead() is consulted only after the built-in check fails, so
        // built-in data still loads on servers without ProtocolLib.
        if (Main.config.getBoolean("ProtocolLibItem")) {
            // 先识别内置格式，避免内置格式的数据因 ProtocolLib 不可用而读取为空
            if (ItemDataInspector.decodeEncrypted(data) != null) return deserializeEncryptedItemStack(data);
            // Without ProtocolLib, data that is not in the built-in format reads as null, and
            // canRead() logs a warning about it.
            if (!ProtocolLibItems.canRead()) return null;
            try {
                return ProtocolLibItems.deserialize(data);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        // 不是内置格式时交给 ProtocolLib，否则按内置格式还原
        try {
            // Null or empty data also fails this check and is handed to ProtocolLib when it is
            // available.
            if (ItemDataInspector.decodeEncrypted(data) == null) {
                return ProtocolLibItems.canRead() ? ProtocolLibItems.deserialize(data) : null;
            }
            return deserializeEncryptedItemStack(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 反序列化本插件内置加密格式的物品（{@code 类型%SerializerItem%数量%SerializerItem%耐久%SerializerItem%NBT}）。
     *
     * <p>按类型名把 Material 解析出来再构建物品；类型在当前服务端不存在时告警并返回 {@code null}。</p>
     *
     * @param data 序列化字符串
     * @return 物品，无法还原时返回 null
     */
    static @Nullable ItemStack deserializeEncryptedItemStack(String data) {
        // Decodes again because this method can be called on its own; s holds the type name,
        // amount, durability and NBT text in that order.
        String[] s = ItemDataInspector.decodeEncrypted(data);
        if (s == null) return null;

        // resolveMaterial also tries the name with a LEGACY_ prefix before giving up.
        Material material = ItemDataInspector.resolveMaterial(s[0]);
        if (material == null) {
            // An unknown type name is warned about once per name, and the item reads as null.
            ItemDataInspector.warnMissingType(s[0]);
            return null;
        }

        // Data without the NBT field (three parts) is built from type, amount and durability alone.
        if (s.length < 4) {
            return new ItemBuilder(material, Integer.parseInt(s[1]), Short.parseShort(s[2])).getItemStack();
        }

        // 新版物品 API 或使用 NBTAPI 时，直接由 IItem 按 NBT 还原
        if (NMSUtil.load_ItemStack == null && (NMSUtil.isNewItemAPI() || IItem.useNbtApiForItem())) {
            return IItem.getItemStack(s[3]);
        }

        // 否则通过 NMS 反射组装
        try {
            Method asNMSCopy = NMSUtil.asNMSCopy, parse = NMSUtil.parse;
            Method load = NMSUtil.load_ItemStack, asBukkitCopy = NMSUtil.asBukkitCopy;
            // parse is a static method, so it is invoked with a null receiver.
            Object nbtTagCompound = parse.invoke(null, s[3]);
            // 先构建物品，再写入 NBT
            ItemStack itemStack = new ItemBuilder(material,
                    Integer.parseInt(s[1]), Short.parseShort(s[2])).getItemStack();
            Object nmsItemStack = asNMSCopy.invoke(null, itemStack);
            // load is an instance method of the NMS copy, so the NBT is written into that copy,
            // and asBukkitCopy turns the result back into a Bukkit stack.
            load.invoke(nmsItemStack, nbtTagCompound);
            return (ItemStack) asBukkitCopy.invoke(null, nmsItemStack);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 判断序列化的物品是否已无法还原（所属模组已被移除等）。
     *
     * <p>内置加密格式按类型名判定；其它格式交给 ProtocolLib 判定。</p>
     *
     * @param data 序列化字符串
     * @return true 为已无法还原
     */
    static boolean isMissingItem(@Nullable String data) {
        return ItemDataInspector.isMissingItem(data);
    }

    /**
     * 记录一个被移除的无法还原的物品：把原始数据追加到 {@code removed-items.log} 并在控制台告警。
     *
     * @param plugin 调用插件（日志会带上插件名）
     * @param where  这件物品在哪里（如 "箱子[5]" "玩家背包[2]"），便于定位
     * @param data   原始序列化数据
     */
    static void logRemovedItem(Plugin plugin, String where, @Nullable String data) {
        ItemDataInspector.logRemovedItem(plugin, where, data);
    }

    // ---------------------------------------------- 物品栏数据 ----------------------------------------------

    /**
     * 序列化整个物品栏。
     *
     * <p>开头为 {@code 大小%SerializerSize%}，之后每个非空格子编码为 {@code 格子:数据%SerializerInventory%}，空格跳过。</p>
     *
     * @param inventory 物品栏
     * @return 序列化字符串
     */
    static String serializerInventory(Inventory inventory) {
        // Example: a 27-slot inventory holding items only in slots 0 and 5 gives
        // 27%SerializerSize%0:A%SerializerInventory%5:B%SerializerInventory%, where A and B are
        // item strings.
        StringBuilder str = new StringBuilder(inventory.getSize() + "%SerializerSize%");
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack itemStack = inventory.getItem(i);
            // Empty slots are not written, so they come back empty after a restore.
            if (IItem.isEmpty(itemStack)) continue;
            // If serializerItemStack returns null, StringBuilder appends the text "null" for that
            // slot.
            str.append(i).append(":").append(serializerItemStack(itemStack, false))
                    .append("%SerializerInventory%");
        }
        return str.toString();
    }

    /**
     * 还原物品栏。
     *
     * @param data 序列化字符串
     * @return 物品栏
     */
    static Inventory deserializerInventory(String data) {
        // The new inventory has no holder, and its size is the number written before
        // %SerializerSize%.
        Inventory inventory = Bukkit.createInventory(null, Integer.parseInt(data.split("%SerializerSize%")[0]));
        // 空物品栏只有大小部分，没有物品段
        if (data.contains("%SerializerInventory%")) {
            // Each segment is slot:itemdata; the trailing separator adds no extra segment because
            // String.split drops trailing empty strings.
            for (String str : data.split("%SerializerSize%")[1].split("%SerializerInventory%")) {
                String[] s = str.split(":");
                int index = Integer.parseInt(s[0]);
                // An item that cannot be restored is null, which leaves that slot empty.
                ItemStack itemStack = deserializeItemStack(s[1]);
                inventory.setItem(index, itemStack);
            }
        }
        return inventory;
    }

    /**
     * 还原物品栏（写入给定的物品栏）。
     *
     * @param inventory 物品栏
     * @param data      序列化字符串
     */
    static void deserializerInventory(Inventory inventory, String data) {
        // Clearing first makes slots missing from the data end up empty; the stored size is not
        // read, so the target keeps its own size.
        inventory.clear();
        if (data.contains("%SerializerInventory%")) {
            for (String str : data.split("%SerializerSize%")[1].split("%SerializerInventory%")) {
                String[] s = str.split(":");
                int index = Integer.parseInt(s[0]);
                ItemStack itemStack = deserializeItemStack(s[1]);
                inventory.setItem(index, itemStack);
            }
        }
    }

    // ---------------------------------------------- 实体数据 ----------------------------------------------

    /**
     * 序列化实体。
     *
     * @param entity 实体
     * @return 序列化字符串
     */
    static String serializerEntity(Entity entity) {
        // Written as TYPE%SerializerEntity%NBT and encrypted with the same key as items.
        return IEncrypt.encrypt(entity.getType().toString()
                + "%SerializerEntity%"
                + IEntity.getEntityNBT(entity), "serializer");
    }

    /**
     * 还原实体。
     *
     * @param location 坐标
     * @param data     序列化字符串
     * @return 生物实体
     */
    static @Nullable LivingEntity deserializerEntity(Location location, String data) {
        try {
            Method getHandle = NMSUtil.getHandle_Entity, parse = NMSUtil.parse,
                    setNbttagCompound = NMSUtil.setNbttagCompound;
            String[] str = IEncrypt.decrypt(data, "serializer").split("%SerializerEntity%");
            // The entity is spawned first and its NBT is then overwritten with the stored
            // compound; a type that is not a LivingEntity throws ClassCastException, and the
            // method returns null.
            LivingEntity livingEntity = (LivingEntity) location.getWorld()
                    .spawnEntity(location, EntityType.valueOf(str[0]));
            Object nmsEntity = getHandle.invoke(livingEntity);
            Object nbtTagCompound = parse.invoke(null, str[1]);
            setNbttagCompound.invoke(nmsEntity, nbtTagCompound);
            // Teleporting after the NBT load moves the entity to the requested location, because
            // the loaded NBT can also carry the stored position.
            IScheduler.teleport(livingEntity, location);
            return livingEntity;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---------------------------------------------- 方块数据 ----------------------------------------------

    /**
     * 序列化方块。
     *
     * <p>方块数据编码为 {@code 方块类型%SerializerBlock%方块数据}，有 NBT 时再加 {@code %SerializerBlock%方块NBT}。
     * 中间段在 1.13+ 存 {@code getAsString()}（如 {@code minecraft:magma_block[facing=north]})，
     * 旧版存 {@code getData()}（字节值字符串）。</p>
     *
     * @param block 方块
     * @return 序列化字符串
     */
    static String serializerBlock(Block block) {
        // A null NBT result selects the two-field form below.
        String nbt = IBlock.getBlockNBT(block);
        String blockData;
        // The middle field's form depends on the server version, and deserializerBlock checks the
        // same version to read it back.
        if (NMSUtil.isVersionAtLeast(13)) {
            blockData = block.getBlockData().getAsString();
        } else {
            blockData = String.valueOf(block.getData());
        }
        if (nbt != null) {
            return IEncrypt.encrypt(block.getType().toString()
                            + "%SerializerBlock%" + blockData
                            + "%SerializerBlock%" + nbt, "serializer");
        }
        return IEncrypt.encrypt(block.getType().toString()
                + "%SerializerBlock%" + blockData, "serializer");
    }

    /**
     * 还原方块（类型、数据状态、可选 NBT）。
     *
     * <p>1.13+ 用 {@code setBlockData(方块数据字符串)} 还原数据状态；
     * 旧版用 {@code setData(字节值)}。</p>
     *
     * @param location 坐标
     * @param data     序列化字符串
     * @return 方块
     */
    static @Nullable Block deserializerBlock(Location location, String data) {
        try {
            // str[0] is the material, str[1] the data state, and str[2] the NBT, present only when
            // three fields were written.
            String[] str = IEncrypt.decrypt(data, "serializer").split("%SerializerBlock%");
            Block block = location.getBlock();
            // Material.valueOf throws for an unknown name, and the outer catch then returns null.
            block.setType(Material.valueOf(str[0]));
            if (NMSUtil.isVersionAtLeast(13)) {
                // 1.13+：用 setBlockData(方块数据字符串) 还原方块状态
                try {
                    block.setBlockData(Bukkit.createBlockData(str[1]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 旧版：用 setData(字节值) 还原数据值
                try {
                    Method setData = NMSUtil.setData;
                    // A null handle skips restoring the data value.
                    if (setData != null) setData.invoke(block, Byte.parseByte(str[1]));
                } catch (Exception ignore) {
                    // 还原数据值失败时忽略
                }
            }
            // The NBT is applied after the type and data are set, so the block entity of the new
            // type exists when loadBlockNBT looks it up.
            if (str.length > 2) {
                loadBlockNBT(location, str[2]);
            }
            return block;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 把 NBT 字符串写入方块的 TileEntity。
     */
    static void loadBlockNBT(Location location, String nbtString) {
        try {
            Class<?> blockPositionClass = NMSUtil.blockPositionClass;
            Method parse = NMSUtil.parse;
            Method getTileEntity = NMSUtil.getTileEntity;
            Method getHandle = NMSUtil.getHandle_Word;
            Method load = NMSUtil.load_Block;
            // If any required reflected handle is missing, the method returns without doing
            // anything; blockPositionClass may be null and is handled below.
            if (parse == null || getTileEntity == null || getHandle == null || load == null) return;

            Object nmsWorld = getHandle.invoke(location.getWorld());
            Object nbtTagCompound = parse.invoke(null, nbtString);

            // 优先把 (x,y,z) 包装成 BlockPosition 取 TileEntity
            Object tileEntity = null;
            if (blockPositionClass != null) {
                try {
                    // Tries the signature that takes a position object built from the three block
                    // coordinates.
                    Object blockPosition = blockPositionClass.getConstructor(int.class, int.class, int.class)
                            .newInstance(location.getBlockX(), location.getBlockY(), location.getBlockZ());
                    tileEntity = getTileEntity.invoke(nmsWorld, blockPosition);
                } catch (Exception ignore) {
                }
            }
            // 未取到时，按坐标三参数取 TileEntity
            if (tileEntity == null) {
                try {
                    // Fallback for a getTileEntity signature that takes x, y and z as separate
                    // ints.
                    tileEntity = getTileEntity.invoke(nmsWorld,
                            location.getBlockX(), location.getBlockY(), location.getBlockZ());
                } catch (Exception ignore) {
                }
            }
            // With no block entity at this position there is nothing to load the NBT into.
            if (tileEntity == null) return;

            // 先试单参 load(NBT)，失败再试双参 load(null, NBT)
            try {
                load.invoke(tileEntity, nbtTagCompound);
                return;
            } catch (Exception ignore) {
                // 不是单参签名，试双参形式
            }
            try {
                load.invoke(tileEntity, null, nbtTagCompound);
            } catch (Exception ignore) {
                // 两种形式都不满足，忽略即可
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------- 坐标数据 ----------------------------------------------

    /**
     * 序列化坐标。
     *
     * @param location 坐标
     * @return 序列化字符串
     */
    static String serializerLocation(Location location) {
        // Written as world:x:y:z:yaw:pitch, for example world:10.5:64.0:-3.0:90.0:0.0, then
        // encrypted.
        return IEncrypt.encrypt(location.getWorld().getName() + ":"
                + location.getX() + ":"
                + location.getY() + ":"
                + location.getZ() + ":"
                + location.getYaw() + ":"
                + location.getPitch(), "serializer");
    }

    /**
     * 还原坐标。
     *
     * @param data 序列化字符串
     * @return 坐标
     */
    static Location deserializerLocation(String data) {
        // Bukkit.getWorld returns null for a world that is not loaded, giving a Location with a
        // null world; malformed numbers throw from this method.
        String[] strs = IEncrypt.decrypt(data, "serializer").split(":");
        return new Location(Bukkit.getWorld(strs[0]),
                Double.parseDouble(strs[1]),
                Double.parseDouble(strs[2]),
                Double.parseDouble(strs[3]),
                Float.parseFloat(strs[4]),
                Float.parseFloat(strs[5]));
    }
}
