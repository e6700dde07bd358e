/*
 * Builds a Bukkit ItemStack by chained calls. Amount and durability go straight onto the held
 * stack. Name, lore, enchantments, flags and unbreakable go onto an ItemMeta taken once in the
 * constructor, and they reach the stack only when getItemStack, build or clone runs. Setting an
 * amount of zero or less drops the stack, and the getters then fall back to 0 or AIR.
 */
package pers.tany.yukinoaapi.realizationpart.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pers.tany.yukinoaapi.interfacepart.builder.IItemBuilder;
import pers.tany.yukinoaapi.interfacepart.item.IItem;
import pers.tany.yukinoaapi.interfacepart.other.IList;
import pers.tany.yukinoaapi.interfacepart.other.IString;

@SuppressWarnings({"unused", "UnstableApiUsage"})
public class ItemBuilder implements IItemBuilder {

    // Becomes null when setAmount gets an amount below 1; it never becomes non-null again, so
    // later amount and durability calls do nothing.
    @Nullable
    private ItemStack itemStack;

    // The single meta object that every lore, name and enchantment call edits; getItemStack copies
    // it back onto the stack.
    private final ItemMeta itemMeta;

    public ItemBuilder(Material material) {
        this.itemStack = new ItemStack(material);
        this.itemMeta = this.itemStack.getItemMeta();
    }

    public ItemBuilder(Material material, int amount) {
        this.itemStack = new ItemStack(material, amount);
        this.itemMeta = this.itemStack.getItemMeta();
    }

    public ItemBuilder(Material material, int amount, short durability) {
        this.itemStack = new ItemStack(material, amount, durability);
        this.itemMeta = this.itemStack.getItemMeta();
    }

    public ItemBuilder(String type) {
        this.itemStack = new ItemStack(parseMaterial(type));
        this.itemMeta = this.itemStack.getItemMeta();
    }

    public ItemBuilder(String type, int amount) {
        this.itemStack = new ItemStack(parseMaterial(type), amount);
        this.itemMeta = this.itemStack.getItemMeta();
    }

    public ItemBuilder(String type, int amount, short durability) {
        this.itemStack = new ItemStack(parseMaterial(type), amount, durability);
        this.itemMeta = this.itemStack.getItemMeta();
    }

    // A builder whose stack was dropped, with a meta of its own; only clone makes one.
    private ItemBuilder(ItemMeta itemMeta) {
        this.itemMeta = itemMeta;
    }

    // Clones the given stack, so edits made through the builder never touch the caller's item.
    public ItemBuilder(ItemStack itemStack) {
        this.itemStack = itemStack.clone();
        this.itemMeta = this.itemStack.getItemMeta();
    }

    // Tries the name as given, then with "LEGACY_" in front; for "X", Material.valueOf("X") is
    // tried and then "LEGACY_X".
    private static Material parseMaterial(String type) {
        try {
            return Material.valueOf(type);
        } catch (IllegalArgumentException e) {
            try {
                return Material.valueOf("LEGACY_" + type);
            } catch (IllegalArgumentException ex) {
                // If both names fail, the exception from the first, unprefixed name is thrown, so
                // the error shows the name the caller passed.
                throw e;
            }
        }
    }

    @Override
    @Nullable
    public String getNBT() {
        return IItem.getItemNBT(this.itemStack);
    }

    @Override
    @Nullable
    public String getName() {
        return IItem.getName(this.itemStack);
    }

    @Override
    public @Nonnull ItemBuilder setDisplayName(String name) {
        this.itemMeta.setDisplayName(IString.color(name));
        return this;
    }

    @Override
    public short getDurability() {
        return this.itemStack != null ? this.itemStack.getDurability() : 0;
    }

    @Override
    public @Nonnull ItemBuilder setDurability(short durability) {
        if (this.itemStack != null) {
            this.itemStack.setDurability(durability);
        }
        return this;
    }

    @Override
    public int getAmount() {
        return this.itemStack != null ? this.itemStack.getAmount() : 0;
    }

    // An amount above 0 sets the count. Zero or a negative amount discards the stack for good:
    // with amount 0 the next getType returns AIR and build returns null.
    @Override
    public @Nonnull ItemBuilder setAmount(int amount) {
        if (amount > 0) {
            if (this.itemStack != null) {
                this.itemStack.setAmount(amount);
            }
        } else {
            this.itemStack = null;
        }
        return this;
    }

    @Override
    public Material getType() {
        return this.itemStack != null ? this.itemStack.getType() : Material.AIR;
    }

    // The lore list is a copy, so the new lines are appended to the copy. The whole list is
    // written back after "&" and ChatColor.COLOR_CHAR are passed to IList.listReplace, so older
    // lines are passed through that replacement again too.
    @Override
    public @Nonnull ItemBuilder addLore(String... insertLore) {
        List<String> lore = getLore();
        lore.addAll(Arrays.asList(insertLore));
        this.itemMeta.setLore(IList.listReplace(lore, "&", ChatColor.COLOR_CHAR + ""));
        return this;
    }

    @Override
    public @Nonnull ItemBuilder addLore(int index, String... insertLore) {
        List<String> lore = getLore();
        lore.addAll(index, Arrays.asList(insertLore));
        this.itemMeta.setLore(IList.listReplace(lore, "&", ChatColor.COLOR_CHAR + ""));
        return this;
    }

    @Override
    public @Nonnull ItemBuilder addLoreAll(List<String> lore) {
        List<String> currentLore = getLore();
        currentLore.addAll(lore);
        this.itemMeta.setLore(IList.listReplace(currentLore, "&", ChatColor.COLOR_CHAR + ""));
        return this;
    }

    @Override
    public @Nonnull ItemBuilder addLoreAll(int index, List<String> lore) {
        List<String> currentLore = getLore();
        currentLore.addAll(index, lore);
        this.itemMeta.setLore(IList.listReplace(currentLore, "&", ChatColor.COLOR_CHAR + ""));
        return this;
    }

    @Override
    public @Nonnull ItemBuilder setLore(List<String> lore) {
        this.itemMeta.setLore(IList.listReplace(lore, "&", ChatColor.COLOR_CHAR + ""));
        return this;
    }

    // An index outside the current lore is ignored without error. A valid one is written through
    // setLore(List), so the new line also goes through the "&" replacement.
    @Override
    public @Nonnull ItemBuilder setLore(int index, String lore) {
        List<String> list = getLore();
        if (index >= 0 && index < list.size()) {
            list.set(index, lore);
            setLore(list);
        }
        return this;
    }

    @Override
    public List<String> getLore() {
        // Always returns a new list, empty when the meta has no lore, so callers may change it
        // freely; changes reach the item only by a later setLore.
        return this.itemMeta.hasLore() ? new ArrayList<>(this.itemMeta.getLore()) : new ArrayList<>();
    }

    @Override
    public @Nonnull ItemBuilder clearLore() {
        // Sets an empty list rather than null.
        this.itemMeta.setLore(new ArrayList<>());
        return this;
    }

    // Passes true, so levels above the enchantment's normal maximum are accepted; use the
    // three-argument form to keep the limit.
    @Override
    public @Nonnull ItemBuilder addEnchant(@Nonnull Enchantment enchantment, int level) {
        this.itemMeta.addEnchant(enchantment, level, true);
        return this;
    }

    @Override
    public @Nonnull ItemBuilder addEnchant(@Nonnull Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        this.itemMeta.addEnchant(enchantment, level, ignoreLevelRestriction);
        return this;
    }

    @Override
    public @Nonnull ItemBuilder addEnchants(@Nonnull Map<Enchantment, Integer> enchantments) {
        for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
            this.itemMeta.addEnchant(entry.getKey(), entry.getValue(), true);
        }
        return this;
    }

    @Override
    public @Nonnull ItemBuilder addEnchants(@Nonnull Map<Enchantment, Integer> enchantments, boolean ignoreLevelRestriction) {
        for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
            this.itemMeta.addEnchant(entry.getKey(), entry.getValue(), ignoreLevelRestriction);
        }
        return this;
    }

    @Override
    public @Nonnull ItemBuilder removeEnchant(@Nonnull Enchantment enchantment) {
        this.itemMeta.removeEnchant(enchantment);
        return this;
    }

    @Override
    public @Nonnull ItemBuilder clearEnchants() {
        for (Enchantment enchantment : this.itemMeta.getEnchants().keySet()) {
            this.itemMeta.removeEnchant(enchantment);
        }
        return this;
    }

    @Override
    public boolean hasEnchant(@Nonnull Enchantment enchantment) {
        return this.itemMeta.hasEnchant(enchantment);
    }

    @Override
    public int getEnchantLevel(@Nonnull Enchantment enchantment) {
        return this.itemMeta.getEnchantLevel(enchantment);
    }

    @Override
    public @Nonnull Map<Enchantment, Integer> getEnchants() {
        return this.itemMeta.getEnchants();
    }

    @Override
    public boolean hasEnchants() {
        return this.itemMeta.hasEnchants();
    }

    // If the running server API lacks this ItemMeta method, the NoSuchMethodError is swallowed and
    // the builder is returned unchanged; the flag, hide-all and unbreakable calls below behave the
    // same way.
    @Override
    public @Nonnull ItemBuilder addItemFlags(@Nonnull ItemFlag... flags) {
        try {
            this.itemMeta.addItemFlags(flags);
        } catch (NoSuchMethodError ignored) {
        }
        return this;
    }

    @Override
    public @Nonnull ItemBuilder removeItemFlags(@Nonnull ItemFlag... flags) {
        try {
            this.itemMeta.removeItemFlags(flags);
        } catch (NoSuchMethodError ignored) {
        }
        return this;
    }

    @Override
    public @Nonnull ItemBuilder hideAllFlags() {
        try {
            this.itemMeta.addItemFlags(ItemFlag.values());
        } catch (NoSuchMethodError ignored) {
        }
        return this;
    }

    @Override
    public @Nonnull ItemBuilder setUnbreakable(boolean unbreakable) {
        try {
            this.itemMeta.setUnbreakable(unbreakable);
        } catch (NoSuchMethodError ignored) {
        }
        return this;
    }

    // Returns the live held stack, not a copy, after applying the meta, so later builder calls
    // still change an item obtained here.
    @Override
    @Nullable
    public ItemStack getItemStack() {
        if (this.itemStack != null) {
            this.itemStack.setItemMeta(this.itemMeta);
        }
        return this.itemStack;
    }

    // Returns a detached copy with the meta applied, or null after the amount was set to zero or
    // less.
    @Override
    @Nullable
    public ItemStack build() {
        ItemStack result = getItemStack();
        return result != null ? result.clone() : null;
    }

    // Goes through the ItemStack constructor, which clones again, so the new builder shares no
    // stack or meta with this one. A builder whose stack was dropped yields a dropped builder
    // with a copy of this meta.
    @Override
    @Nonnull
    public ItemBuilder clone() {
        ItemStack item = getItemStack();
        if (item != null) {
            return new ItemBuilder(item);
        } else {
            return new ItemBuilder(this.itemMeta == null ? null : this.itemMeta.clone());
        }
    }
}
