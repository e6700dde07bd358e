/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package de.tr7zw.nbtapi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

import de.tr7zw.nbtapi.iface.ReadWriteItemNBT;
import de.tr7zw.nbtapi.iface.ReadWriteNBT;

/** Entry points of the NBT library; item to NBT is written, the rest is compile level for now. */
public final class NBT {
    private NBT() {
    }

    /** The item as a modern server saves it: id, count and the components its meta sets. */
    public static ReadWriteNBT itemStackToNBT(ItemStack item) {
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
        if (!components.isEmpty()) {
            nbt.data.put("components", components);
        }
        return nbt;
    }

    public static ItemStack itemStackFromNBT(ReadWriteNBT nbt) {
        throw new UnsupportedOperationException("NBT stand-in: not yet written");
    }

    public static ReadWriteNBT parseNBT(String snbt) {
        throw new UnsupportedOperationException("NBT stand-in: not yet written");
    }

    public static void modify(ItemStack item, Consumer<ReadWriteItemNBT> change) {
        throw new UnsupportedOperationException("NBT stand-in: not yet written");
    }
}
