/*
 * Reads NBT data through NBT-API wrappers. getValue probes one key of a compound, and each getNBT
 * overload wraps an item, an entity or a block's state and returns the wrapper's string form.
 */
package pers.tany.yukinoaapi.interfacepart.nbt;

import de.tr7zw.nbtapi.NBTCompound;
import de.tr7zw.nbtapi.NBTEntity;
import de.tr7zw.nbtapi.NBTItem;
import de.tr7zw.nbtapi.NBTTileEntity;

import javax.annotation.Nullable;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

/**
 * NBT接口
 */
public interface INBT {

    /**
     * 获取nbt标签值
     */
    @Nullable
    static Object getValue(NBTCompound nbtCompound, String key){
        if (!nbtCompound.hasKey(key))return null;

        Object nbtValue=null;
        // A non-empty string takes priority; otherwise a nonzero double is returned. A present key
        // whose string is empty and whose double is 0 still yields null.
        if (nbtCompound.getString(key)!=null&&!nbtCompound.getString(key).isEmpty()){
            nbtValue=nbtCompound.getString(key);//String值
        }else if (nbtCompound.getDouble(key)!=0){
            nbtValue=nbtCompound.getDouble(key);//double值
        }

        return nbtValue;
    }

    /**
     * 根据物品获取NBT
     */
    static String getNBT(ItemStack itemStack){
        return new NBTItem(itemStack).toString();
    }

    /**
     * 根据生物获取NBT
     */
    static String getNBT(Entity entity){
        return new NBTEntity(entity).toString();
    }

    /**
     * 根据方块获取NBT
     */
    static String getNBT(Block block){
        return new NBTTileEntity(block.getState()).toString();
    }
}
