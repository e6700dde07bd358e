/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.inventory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.nbt.api.BinaryTagHolder;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.event.HoverEventSource;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

import de.tr7zw.nbtapi.NBT;
import standin.server.StandInItemMeta;

/** A stack of items: type, amount, durability and meta. */
public class ItemStack implements Cloneable, ConfigurationSerializable, HoverEventSource<HoverEvent.ShowItem> {
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short durability) {
        this.type = type;
        this.amount = amount;
        this.durability = durability;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return durability;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.equals(StandInItemMeta.create(type));
    }

    /** A copy of the meta; null for air. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) {
            return null;
        }
        return meta == null ? StandInItemMeta.create(type) : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // Always returns true and keeps a clone of whatever meta it gets; Bukkit returns false for
        // meta that cannot apply to the item's type, and keeps no meta when the given one equals
        // the type's default.
        this.meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta == null ? Collections.emptyMap() : meta.getEnchants();
    }

    /** Equal but for the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && durability == other.durability
                && Objects.equals(getItemMeta(), other.getItemMeta());
    }

    /** Shows the item: its key, amount and, when it has any, its SNBT. */
    @Override
    public HoverEvent<HoverEvent.ShowItem> asHoverEvent(UnaryOperator<HoverEvent.ShowItem> op) {
        return HoverEvent.showItem(op.apply(HoverEvent.ShowItem.showItem(Key.key(type.getKey().toString()), amount,
                hasItemMeta() ? BinaryTagHolder.binaryTagHolder(NBT.itemStackToNBT(this).toString()) : null)));
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack && ((ItemStack) o).amount == amount && isSimilar((ItemStack) o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, durability, getItemMeta());
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("type", type.name());
        if (amount != 1) {
            out.put("amount", amount);
        }
        if (durability != 0) {
            out.put("damage", durability);
        }
        if (meta != null) {
            // Written as a plain map whenever any meta is set, even if it equals the type's
            // default; Bukkit writes the meta object itself, and only when it differs from the
            // default.
            out.put("meta", ((StandInItemMeta) meta).toMap());
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> args) {
        ItemStack item = new ItemStack(Material.valueOf(String.valueOf(args.get("type"))),
                args.containsKey("amount") ? ((Number) args.get("amount")).intValue() : 1,
                args.containsKey("damage") ? ((Number) args.get("damage")).shortValue() : 0);
        if (args.get("meta") instanceof Map) {
            item.meta = StandInItemMeta.fromMap(item.type, (Map<String, Object>) args.get("meta"));
        }
        return item;
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}";
    }
}
