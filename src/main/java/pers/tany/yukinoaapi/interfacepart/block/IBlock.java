/*
 * Static helpers for Bukkit blocks: an air check, and reading and writing a block entity's NBT
 * through reflected server internals held in NMSUtil. getBlockNBT and setBlockNBT both resolve the
 * server world handle and then call getTileEntityAt. That helper first tries a block-position
 * object, then falls back to passing three integer coordinates. Both helpers return null or false
 * when the block has no block entity or a reflected call fails.
 */
package pers.tany.yukinoaapi.interfacepart.block;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

import pers.tany.yukinoaapi.util.NMSUtil;

/**
 * 方块相关的工具方法接口
 */
public interface IBlock {

    /**
     * 判断方块是否为空气（或为 null）
     *
     * @param block 要检查的方块
     * @return 如果方块为 null 或类型为 AIR，则返回 true；否则返回 false
     */
    static boolean isEmpty(@Nullable Block block) {
        // Only Material.AIR counts, so any other type, including other air-like types, returns
        // false.
        return block == null || block.getType() == Material.AIR;
    }

    @Nullable
    static String getBlockNBT(Block block) {
        if (block == null) return null;
        try {
            Location loc = block.getLocation();

            Class<?> nbtCompound = NMSUtil.nbttagCompoundClass;
            Method getHandle_Word = NMSUtil.getHandle_Word;
            Method getTileEntity = NMSUtil.getTileEntity;
            Method save_Block = NMSUtil.save_Block;
            Class<?> blockPositionClass = NMSUtil.blockPositionClass;

            Object nmsWorld = getHandle_Word.invoke(loc.getWorld());
            // A fresh empty compound that save_Block fills in.
            Object nbtCompoundInstance = nbtCompound.getDeclaredConstructor().newInstance();
            Object tileEntity = getTileEntityAt(nmsWorld, loc, getTileEntity, blockPositionClass);

            // 如果 tileEntity 为 null，说明不是 TileEntity，返回 null
            if (tileEntity == null) {
                return null;
            }

            save_Block.invoke(tileEntity, nbtCompoundInstance);
            return nbtCompoundInstance.toString();
        } catch (NullPointerException npe) {
            // 捕获 NMSUtil 方法为 null 的情况
            return null;
        } catch (Exception e) {
            // Other failures are printed and yield null.
            e.printStackTrace();
            return null;
        }
    }


    /**
     * The string is parsed before the block entity is looked up, so malformed text returns false
     * even for ordinary blocks; true only means load_Block ran without throwing.
     */
    static boolean setBlockNBT(Block block, String nbtString) {
        // Null or empty input returns false without touching reflection.
        if (block == null || nbtString == null || nbtString.isEmpty()) return false;
        try {
            Location location = block.getLocation();
            Method getHandle_Word = NMSUtil.getHandle_Word;
            Method getTileEntity = NMSUtil.getTileEntity;
            Method load_Block = NMSUtil.load_Block;
            Method parse = NMSUtil.parse;
            Class<?> blockPositionClass = NMSUtil.blockPositionClass;

            Object nbtCompoundInstance = parse.invoke(null, nbtString);
            Object nmsWorld = getHandle_Word.invoke(location.getWorld());

            Object tileEntity = getTileEntityAt(nmsWorld, location, getTileEntity, blockPositionClass);

            // 如果 tileEntity 为 null，说明不是 TileEntity，不进行设置
            if (tileEntity == null) {
                return false;
            }

            // Loads the parsed compound into the existing block entity in place.
            load_Block.invoke(tileEntity, nbtCompoundInstance);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取指定位置的 TileEntity（在适用的 Minecraft 版本中）
     *
     * @param nmsWorld           Minecraft 世界实例
     * @param location           方块的位置
     * @param getTileEntity      TileEntity 获取方法
     * @param blockPositionClass BlockPosition 类
     * @return TileEntity 实例，如果方块不是 TileEntity 则返回 null
     */
    @Nullable
    static Object getTileEntityAt(Object nmsWorld, Location location, Method getTileEntity, Class<?> blockPositionClass) {
        // With no position class, only the coordinate form is tried.
        if (blockPositionClass != null) {
            try {
                Object blockPosition = blockPositionClass
                        .getConstructor(int.class, int.class, int.class)
                        .newInstance(location.getBlockX(), location.getBlockY(), location.getBlockZ());
                // A null result is returned as is; only an exception falls through to the
                // coordinate form.
                return getTileEntity.invoke(nmsWorld, blockPosition);
            } catch (Exception e) {
                // 失败时回退到按坐标获取
            }
        }
        try {
            // Coordinate-argument form; if this also throws, the result is null.
            return getTileEntity.invoke(nmsWorld, location.getBlockX(), location.getBlockY(), location.getBlockZ());
        } catch (Exception e) {
            return null;
        }
    }


}
