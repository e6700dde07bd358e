/*
 * Checks whether three reflectively found methods together allow reading an item's name through
 * the item class.
 */
package pers.tany.yukinoaapi.interfacepart.item;

import java.lang.reflect.Method;

/**
 * 物品名称反射相关
 */
public interface ItemNameReflection {

    /**
     * 判断能否通过 Item.getName(ItemStack) 获取名称：三个反射方法都已找到，且 Item 的方法接受一个参数
     */
    static boolean nameByItemUsable(Method getItem, Method getName_Item, Method getString) {
        // Any null argument makes the result false before getParameterCount is called on it.
        return getItem != null && getName_Item != null && getString != null
                && getName_Item.getParameterCount() == 1;
    }
}
