/*
 * Makes direct NBT-API calls and is reached only from ModernItemNbt after NBT-API was detected, so
 * these classes load only when it is present. It covers item to SNBT, SNBT to item and merging a
 * compound into an item.
 */
package pers.tany.yukinoaapi.interfacepart.item;

import de.tr7zw.nbtapi.NBT;
import de.tr7zw.nbtapi.iface.ReadWriteNBT;

import org.bukkit.inventory.ItemStack;

/**
 * NBT-API 编译期引用桥接
 * 只在 NBT-API 存在时才被 ModernItemNbt 调用，未安装时不加载 NBT-API 的类
 */
final class NbtApiItemBridge {

    private NbtApiItemBridge() {
    }

    static String toSnbt(ItemStack itemStack) {
        ReadWriteNBT nbt = NBT.itemStackToNBT(itemStack);
        return nbt.toString();
    }

    static ItemStack fromSnbt(String snbt) {
        ReadWriteNBT nbt = NBT.parseNBT(snbt);
        return NBT.itemStackFromNBT(nbt);
    }

    static ItemStack merge(ItemStack itemStack, String nbt) {
        // Works on a clone, so the caller's stack stays unchanged and the merged copy is returned.
        ItemStack result = itemStack.clone();
        ReadWriteNBT customNbt = NBT.parseNBT(nbt);
        NBT.modify(result, readWriteItemNBT -> {
            readWriteItemNBT.mergeCompound(customNbt);
        });
        return result;
    }
}
