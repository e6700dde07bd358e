/*
 * Counts, checks and removes item stacks in a Bukkit inventory. Counting adds up amounts over
 * matching slots, matched either by ItemStack.isSimilar or by the same type and durability, and
 * the boolean hasAmount forms compare that sum with a required number. Removal comes in two kinds.
 * removeItem clears whole slots whose stack equals the given one, amount included. deductItem
 * takes away a count of items across matching stacks: it clears the stacks it fully uses through
 * removeItem and shrinks the last stack it touches.
 */
package pers.tany.yukinoaapi.interfacepart.inventory;

import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import pers.tany.yukinoaapi.interfacepart.builder.IItemBuilder;
import pers.tany.yukinoaapi.interfacepart.item.IItem;
import pers.tany.yukinoaapi.interfacepart.other.IString;
import pers.tany.yukinoaapi.realizationpart.builder.ItemBuilder;

/**
 * 库存部分接口
 */
public interface IInventoryItem {

    /**
     * 获取背包中空位数量
     */
    static int backpackEmpty(Inventory userInv) {
        int empty = 0;
        // A slot counts as free when IItem.isEmpty holds for it, meaning null or AIR, across every
        // index below getSize.
        for (int i = 0;i < userInv.getSize();i ++) {
            if (IItem.isEmpty(userInv.getItem(i))) {
                empty++;
            }
        }
        return empty;
    }

    /**
     * 物品相似检查仓库库存
     */
    static int hasAmount(Inventory inventory, ItemStack itemStack) {
        return hasAmount(inventory, itemStack, true);
    }

    /**
     * 物品相似检查仓库库存
     */
    static int hasAmount(Inventory inventory, ItemStack itemStack, boolean isSimilar) {
        int i = 0;
        // With isSimilar, matching ignores amount but compares the rest of the item. The else
        // branch compares only type and durability, so renamed copies of the same material also
        // count. Example: stacks of 10 and 5 with the same type and durability give 15.
        if (isSimilar) {
            for (ItemStack it : new ArrayList<>(Arrays.asList(inventory.getContents()))) {
                if (itemStack.isSimilar(it)) {
                    i += it.getAmount();
                }
            }
        } else {
            for (ItemStack it : new ArrayList<>(Arrays.asList(inventory.getContents()))) {
                if (!IItem.isEmpty(it)) {
                    if (it.getType() == itemStack.getType()) {
                        if (it.getDurability() == itemStack.getDurability()) {
                            i += it.getAmount();
                        }
                    }
                }
            }
        }
        return i;
    }

    /**
     * 物品相似检查仓库库存
     */
    static boolean hasAmount(Inventory inventory, ItemStack itemStack, int number) {
        return hasAmount(inventory, itemStack) >= number;
    }

    /**
     * 物品相似检查库存
     */
    static boolean hasAmount(Inventory inventory, ItemStack itemStack, int number, boolean isSimilar) {
        return hasAmount(inventory, itemStack, isSimilar) >= number;
    }

    /**
     * 从库存中删除一个物品
     */
    static boolean removeItem(Inventory inventory, ItemStack itemStack) {
        // equals compares amount as well, so a 16 stack does not match a 64 argument; only the
        // first matching slot is cleared.
        for (int i = 0;i < inventory.getContents().length;i ++) {
            ItemStack it = inventory.getItem(i);
            if (!IItem.isEmpty(it)) {
                if (it.equals(itemStack)) {
                    inventory.setItem(i, null);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 从库存中删除多个物品
     * 返回没有删除完成的数量
     */
    static int removeItem(Inventory inventory, ItemStack itemStack, int number) {
        // Each matching slot is cleared whole and counts as one toward number, whatever its
        // amount. A number of 0 or below returns 0 before any slot is touched, and the remaining
        // count is returned when the slots run out.
        for (int i = 0;i < inventory.getContents().length;i ++) {
            if (number <= 0) {
                return 0;
            }
            ItemStack it = inventory.getItem(i);
            if (!IItem.isEmpty(it)) {
                if (it.equals(itemStack)) {
                    inventory.setItem(i, null);
                    number --;
                }
            }
        }
        return number;
    }

    /**
     * 物品相似扣除背包物品
     * 返回未扣除的数量
     */
    static int deductItem(Inventory inventory, ItemStack itemStack) {
        // The stack's own amount is the count to take away.
        return deductItem(inventory, itemStack, itemStack.getAmount());
    }

    /**
     * 名称相似扣除背包物品
     * 返回未扣除的数量
     */
    static int deductItem(Inventory inventory, String itemName, int number) {
        for (ItemStack it : new ArrayList<>(Arrays.asList(inventory.getContents()))) {
            if (!IItem.isEmpty(it)) {
                IItemBuilder builder = new ItemBuilder(it);
                // The stored name is compared with the color-translated form of itemName from
                // IString.color, not with the raw argument.
                if (builder.getName().equals(IString.color(itemName))) {
                    if (it.getAmount() < number) {
                        number -= it.getAmount();
                        removeItem(inventory, it);
                        continue;
                    }
                    if (it.getAmount() > number) {
                        it.setAmount(it.getAmount() - number);
                    } else {
                        removeItem(inventory, it);
                    }
                    number = 0;
                    break;
                }
            }
        }
        return number;
    }

    /**
     * 物品相似扣除背包物品
     * 返回未扣除的数量
     */
    static int deductItem(Inventory inventory, ItemStack itemStack, int number) {
        // Walks a copied list of the contents in slot order. Example: with 10 needed and slots
        // holding 4 then 8, the 4 stack is cleared and 6 remain, then the 8 stack is set to 2 and
        // 0 is returned. A stack exactly equal to what remains is cleared.
        for (ItemStack it : new ArrayList<>(Arrays.asList(inventory.getContents()))) {
            if (itemStack.isSimilar(it)) {
                if (it.getAmount() < number) {
                    number -= it.getAmount();
                    // removeItem clears the first slot whose stack equals it, amount included.
                    removeItem(inventory, it);
                    continue;
                }
                if (it.getAmount() > number) {
                    // The amount is lowered on the stack object taken from getContents, and the
                    // loop stops because the request is met.
                    it.setAmount(it.getAmount() - number);
                } else {
                    removeItem(inventory, it);
                }
                number = 0;
                break;
            }
        }
        return number;
    }

}
