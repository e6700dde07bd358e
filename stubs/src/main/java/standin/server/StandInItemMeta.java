/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

/** The meta of an item kept in fields: name, lore, enchantments, flags, unbreakable and custom data (NBT). */
public class StandInItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private Map<String, Object> customData = new LinkedHashMap<>();

    /** The empty meta that fits the type. */
    public static StandInItemMeta create(Material type) {
        return type == Material.PLAYER_HEAD ? new StandInSkullMeta() : new StandInItemMeta();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        // An empty list is kept as it is, so toMap still writes an empty lore and equals tells it
        // apart from no lore; a server stores an empty lore as none.
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    @Override
    public boolean hasEnchant(Enchantment enchantment) {
        return enchants.containsKey(enchantment);
    }

    @Override
    public int getEnchantLevel(Enchantment enchantment) {
        return enchants.getOrDefault(enchantment, 0);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchants));
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // Only the top level is checked, so a level of 0 or below passes; a server also refuses a
        // level below the enchantment's start level unless the restriction is ignored.
        if (!ignoreLevelRestriction && level > enchantment.getMaxLevel()) {
            return false;
        }
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    @Override
    public boolean removeEnchant(Enchantment enchantment) {
        return enchants.remove(enchantment) != null;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    @Override
    public void removeItemFlags(ItemFlag... itemFlags) {
        flags.removeAll(List.of(itemFlags));
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    /** The item's own NBT (the custom_data component), as SNBT values. */
    public Map<String, Object> getCustomData() {
        return Collections.unmodifiableMap(customData);
    }

    public void setCustomData(Map<String, Object> data) {
        customData = new LinkedHashMap<>(data);
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
            copy.customData = new LinkedHashMap<>(customData);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** The meta as plain values, for saving. */
    public Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        if (displayName != null) {
            out.put("display-name", displayName);
        }
        if (lore != null) {
            out.put("lore", new ArrayList<>(lore));
        }
        if (!enchants.isEmpty()) {
            Map<String, Object> ench = new LinkedHashMap<>();
            enchants.forEach((e, level) -> ench.put(e.getName(), level));
            out.put("enchants", ench);
        }
        if (!flags.isEmpty()) {
            List<String> names = new ArrayList<>();
            flags.forEach(f -> names.add(f.name()));
            out.put("ItemFlags", names);
        }
        if (unbreakable) {
            out.put("Unbreakable", true);
        }
        if (!customData.isEmpty()) {
            out.put("custom-data", Snbt.write(customData));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public static StandInItemMeta fromMap(Material type, Map<String, Object> map) {
        StandInItemMeta meta = create(type);
        meta.displayName = (String) map.get("display-name");
        if (map.get("lore") instanceof List) {
            meta.setLore((List<String>) map.get("lore"));
        }
        if (map.get("enchants") instanceof Map) {
            ((Map<String, Object>) map.get("enchants")).forEach((name, level) ->
                    meta.enchants.put(Enchantment.getByName(name), ((Number) level).intValue()));
        }
        if (map.get("ItemFlags") instanceof List) {
            ((List<String>) map.get("ItemFlags")).forEach(f -> meta.flags.add(ItemFlag.valueOf(f)));
        }
        meta.unbreakable = Boolean.TRUE.equals(map.get("Unbreakable"));
        if (map.get("custom-data") instanceof String) {
            meta.customData = (Map<String, Object>) Snbt.parse((String) map.get("custom-data"));
        }
        if (meta instanceof StandInSkullMeta) {
            ((StandInSkullMeta) meta).setOwner((String) map.get("skull-owner"));
        }
        return meta;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && toMap().equals(((StandInItemMeta) o).toMap());
    }

    @Override
    public int hashCode() {
        return toMap().hashCode();
    }

    @Override
    public String toString() {
        return "Meta" + toMap();
    }
}
