package pers.tany.yukinoaapi.interfacepart.builder;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

import pers.tany.yukinoaapi.realizationpart.builder.ItemBuilder;

/**
 * 物品构建器接口，用于链式构建物品堆栈
 */
public interface IItemBuilder {

    /**
     * 获取物品的 NBT
     *
     * @return NBT
     */
    @Nullable
    String getNBT();

    /**
     * 获取物品显示名称
     *
     * @return 显示名称
     */
    @Nullable
    String getName();

    /**
     * 设置物品显示名称
     *
     * @param displayName 显示名称
     * @return ItemBuilder 实例
     */
    ItemBuilder setDisplayName(String displayName);

    /**
     * 获取物品耐久值
     *
     * @return 耐久值
     */
    short getDurability();

    /**
     * 设置物品耐久值
     *
     * @param durability 设置的耐久值
     * @return 当前 {@link ItemBuilder} 实例
     */
    ItemBuilder setDurability(short durability);

    /**
     * 获取物品数量
     *
     * @return 物品数量
     */
    int getAmount();

    /**
     * 设置物品的数量
     *
     * @param amount 数量
     * @return ItemBuilder 实例
     */
    ItemBuilder setAmount(int amount);

    /**
     * 获取物品类型
     *
     * @return 物品类型
     */
    Material getType();

    /**
     * 添加 lore 行
     *
     * @param lines 要添加到 lore 的行
     * @return ItemBuilder 实例
     */
    ItemBuilder addLore(String... lines);

    /**
     * 在指定位置添加 lore 行
     *
     * @param index 索引
     * @param lines 要添加到 lore 的行
     * @return ItemBuilder 实例
     */
    ItemBuilder addLore(int index, String... lines);

    /**
     * 添加多个 lore 行
     *
     * @param lines 要添加到 lore 的行
     * @return ItemBuilder 实例
     */
    ItemBuilder addLoreAll(List<String> lines);

    /**
     * 在指定位置添加多个 lore 行
     *
     * @param index 索引
     * @param lines 要添加到 lore 的行
     * @return ItemBuilder 实例
     */
    ItemBuilder addLoreAll(int index, List<String> lines);

    /**
     * 设置物品的lore为指定的列表
     *
     * @param lore 要设置的 lore 行
     * @return ItemBuilder 实例
     */
    ItemBuilder setLore(List<String> lore);

    /**
     * 设置物品的lore从中的第 index 行为指定字符串
     *
     * @param index 行索引
     * @param lore  要设置的 lore 文本
     * @return ItemBuilder 实例
     */
    ItemBuilder setLore(int index, String lore);

    /**
     * 获取物品的lore列表
     *
     * @return 物品的lore
     */
    List<String> getLore();

    /**
     * 清除 lore 行
     *
     * @return ItemBuilder 实例
     */
    ItemBuilder clearLore();

    /**
     * 添加附魔
     *
     * @param enchant 附魔类型
     * @param level   附魔等级
     * @return ItemBuilder 实例
     */
    ItemBuilder addEnchant(@Nonnull Enchantment enchant, int level);

    /**
     * 添加附魔强制
     *
     * @param enchant 附魔类型
     * @param level   附魔等级
     * @param force   是否强制覆盖
     * @return ItemBuilder 实例
     */
    ItemBuilder addEnchant(@Nonnull Enchantment enchant, int level, boolean force);

    /**
     * 批量添加附魔效果
     *
     * @param enchantments 要添加的附魔及其等级的映射
     * @return 当前 {@link ItemBuilder} 实例
     */
    ItemBuilder addEnchants(@Nonnull Map<Enchantment, Integer> enchantments);

    /**
     * 批量添加附魔效果(强制)
     *
     * @param force        是否强制覆盖
     * @param enchantments 要添加的附魔及其等级的映射
     * @return 当前 {@link ItemBuilder} 实例
     */
    ItemBuilder addEnchants(@Nonnull Map<Enchantment, Integer> enchantments, boolean force);

    /**
     * 移除指定类型的附魔效果
     *
     * @param enchantment 要移除的附魔类型
     * @return 当前 {@link ItemBuilder} 实例
     */
    ItemBuilder removeEnchant(@Nonnull Enchantment enchantment);

    /**
     * 清除物品的所有附魔效果
     *
     * @return 当前 {@link ItemBuilder} 实例
     */
    ItemBuilder clearEnchants();

    /**
     * 检查物品是否具有指定的附魔类型
     *
     * @param enchantment 要检查的附魔类型
     * @return 如果物品具有指定的附魔类型，则返回 true；否则返回 false
     */
    boolean hasEnchant(@Nonnull Enchantment enchantment);

    /**
     * 获取指定附魔类型的等级
     *
     * @param enchantment 要获取等级的附魔类型
     * @return 指定附魔类型的等级
     */
    int getEnchantLevel(@Nonnull Enchantment enchantment);

    /**
     * 获取物品的附魔
     *
     * @return 物品的附魔对象
     */
    @Nonnull
    Map<Enchantment, Integer> getEnchants();

    /**
     * 检查物品是否有附魔
     *
     * @return 如果物品有附魔，则为 true，否则为 false
     */
    boolean hasEnchants();

    /**
     * 添加物品标识
     *
     * @param flags 要添加到物品的标识
     * @return ItemBuilder 实例
     */
    ItemBuilder addItemFlags(@Nonnull ItemFlag... flags);

    /**
     * 移除物品标识
     *
     * @param flags 要从物品中移除的标识
     * @return ItemBuilder 实例
     */
    ItemBuilder removeItemFlags(@Nonnull ItemFlag... flags);

    /**
     * 设置隐藏所有flag
     *
     * @return 当前 ItemBuilder 实例
     */
    ItemBuilder hideAllFlags();

    /**
     * 设置物品是否不可破坏
     *
     * @param isUnbreakable 如果物品应该不可破坏，则为 true，否则为 false
     * @return 当前 {@link ItemBuilder} 实例
     */
    ItemBuilder setUnbreakable(boolean isUnbreakable);


    /**
     * 获取构建后的物品堆栈
     *
     * @return ItemBuilder 实例构建的物品堆栈
     */
    @Nullable ItemStack getItemStack();

    /**
     * 构建物品堆栈
     *
     * @return ItemBuilder 实例构建的物品堆栈
     */
    @Nullable ItemStack build();

    /**
     * 克隆当前ItemBuilder以创建具有相同属性的新ItemBuilder实例
     *
     * @return 与当前实例具有相同属性的新 {@link ItemBuilder} 实例
     */
    @Nonnull ItemBuilder clone();
}
