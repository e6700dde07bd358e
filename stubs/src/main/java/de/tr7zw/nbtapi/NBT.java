/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package de.tr7zw.nbtapi;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

import de.tr7zw.nbtapi.iface.ReadWriteItemNBT;
import de.tr7zw.nbtapi.iface.ReadWriteNBT;
import standin.server.Snbt;
import standin.server.StandInItemMeta;

/** Entry points of the NBT library, on the stand-in's items: an item is saved as a modern server saves it. */
public final class NBT {
    private NBT() {
    }

    /** The item as a modern server saves it: id, count and the components its meta sets. */
    public static ReadWriteNBT itemStackToNBT(ItemStack item) {
        // Only damage, custom name, lore, enchantments, unbreakable, skull owner and custom data
        // are written. A real server saves every component the item has, so any other component is
        // missing from this stub's result.
        NBTCompound nbt = new NBTCompound();
        nbt.data.put("id", item.getType().getKey().toString());
        nbt.data.put("count", item.getAmount());
        Map<String, Object> components = new LinkedHashMap<>();
        ItemMeta meta = item.getItemMeta();
        if (item.getDurability() != 0) {
            components.put("minecraft:damage", (int) item.getDurability());
        }
        if (meta != null && meta.hasDisplayName()) {
            components.put("minecraft:custom_name", meta.getDisplayName());
        }
        if (meta != null && meta.hasLore()) {
            components.put("minecraft:lore", meta.getLore());
        }
        if (meta != null && meta.hasEnchants()) {
            Map<String, Object> levels = new LinkedHashMap<>();
            meta.getEnchants().forEach((enchantment, level) -> levels.put(enchantment.getKey().toString(), level));
            components.put("minecraft:enchantments", Map.of("levels", levels));
        }
        if (meta != null && meta.isUnbreakable()) {
            components.put("minecraft:unbreakable", Map.of());
        }
        if (meta instanceof SkullMeta && ((SkullMeta) meta).getOwner() != null) {
            components.put("minecraft:profile", Map.of("name", ((SkullMeta) meta).getOwner()));
        }
        if (meta != null && !((StandInItemMeta) meta).getCustomData().isEmpty()) {
            components.put("minecraft:custom_data", ((StandInItemMeta) meta).getCustomData());
        }
        if (!components.isEmpty()) {
            nbt.data.put("components", components);
        }
        return nbt;
    }

    /** The item an item compound describes; null when it names no item, or air. */
    @SuppressWarnings("unchecked")
    public static ItemStack itemStackFromNBT(ReadWriteNBT nbt) {
        Map<String, Object> data = ((NBTCompound) nbt).data;
        Material type = data.get("id") instanceof String ? Material.matchMaterial((String) data.get("id")) : null;
        if (type == null || type == Material.AIR) {
            return null;
        }
        ItemStack item = new ItemStack(type, data.get("count") instanceof Number ? ((Number) data.get("count")).intValue() : 1);
        Map<String, Object> components = data.get("components") instanceof Map ? (Map<String, Object>) data.get("components") : Map.of();
        if (components.get("minecraft:damage") instanceof Number) {
            item.setDurability(((Number) components.get("minecraft:damage")).shortValue());
        }
        StandInItemMeta meta = (StandInItemMeta) item.getItemMeta();
        if (components.get("minecraft:custom_name") instanceof String) {
            meta.setDisplayName((String) components.get("minecraft:custom_name"));
        }
        if (components.get("minecraft:lore") instanceof List) {
            meta.setLore((List<String>) components.get("minecraft:lore"));
        }
        if (components.get("minecraft:enchantments") instanceof Map
                && ((Map<String, Object>) components.get("minecraft:enchantments")).get("levels") instanceof Map) {
            ((Map<String, Object>) ((Map<String, Object>) components.get("minecraft:enchantments")).get("levels"))
                    .forEach((key, level) -> {
                        Enchantment enchantment = Enchantment.getByKey(NamespacedKey.fromString(key));
                        if (enchantment != null) {
                            meta.addEnchant(enchantment, ((Number) level).intValue(), true);
                        }
                    });
        }
        meta.setUnbreakable(components.containsKey("minecraft:unbreakable"));
        if (meta instanceof SkullMeta && components.get("minecraft:profile") instanceof Map) {
            ((SkullMeta) meta).setOwner((String) ((Map<String, Object>) components.get("minecraft:profile")).get("name"));
        }
        if (components.get("minecraft:custom_data") instanceof Map) {
            meta.setCustomData((Map<String, Object>) components.get("minecraft:custom_data"));
        }
        item.setItemMeta(meta);
        return item;
    }

    /** The compound an SNBT text holds; IllegalArgumentException when it is no compound. */
    @SuppressWarnings("unchecked")
    public static ReadWriteNBT parseNBT(String snbt) {
        Object value = Snbt.parse(snbt);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Not a compound: " + snbt);
        }
        return new NBTCompound((Map<String, Object>) value);
    }

    /** Lets the change edit the item's own NBT (its custom data), then writes it back into the item. */
    public static void modify(ItemStack item, Consumer<ReadWriteItemNBT> change) {
        NBTItem nbt = new NBTItem(item);
        change.accept(nbt);
        nbt.applyTo(item);
    }
}
