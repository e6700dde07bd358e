/*
 * Exercises the item helpers against a server that is started once, before any test runs: building
 * items, attaching and reading NBT, looking up enchantments, mapping colours to wool and glass
 * panes, caching player heads, and counting or removing stacks in an inventory. Joining players
 * and opening inventories go through InProcessServer.onMain so they run on the server's main
 * thread. Pure item and inventory checks run on the test thread.
 */
package pers.tany.yukinoaapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.tr7zw.nbtapi.NBTItem;
import pers.tany.yukinoaapi.interfacepart.enchantment.IEnchantment;
import pers.tany.yukinoaapi.interfacepart.inventory.IInventory;
import pers.tany.yukinoaapi.interfacepart.inventory.IInventoryItem;
import pers.tany.yukinoaapi.interfacepart.item.IItem;
import pers.tany.yukinoaapi.interfacepart.nbt.INBT;
import pers.tany.yukinoaapi.realizationpart.builder.ItemBuilder;
import pers.tany.yukinoaapi.realizationpart.item.GlassPaneUtil;
import pers.tany.yukinoaapi.realizationpart.item.SkullUtil;
import pers.tany.yukinoaapi.realizationpart.item.WoolUtil;

/** The item API as another plug-in calls it, with the stand-in server running the plug-in. */
class ItemsIT {

    @BeforeAll
    static void startServer() throws Exception {
        // Bukkit statics, materials and enchantments only work once the server is up, so every
        // test depends on this call.
        InProcessServer.get();
    }

    @Test
    void aBuiltItemReadsBackItsNameLoreAndNbtAndItsSnbtMakesAnEqualItem() {
        // The builder is given & colour codes, and the assertions below expect them back as §
        // codes.
        ItemStack sword = new ItemBuilder(Material.DIAMOND_SWORD).setDisplayName("&bBlade").addLore("&7sharp", "&7old")
                .addEnchant(Enchantment.SHARPNESS, 3).getItemStack();
        // Merging the SNBT has to yield a stack that differs from the untagged sword, as checked
        // below.
        ItemStack tagged = IItem.getItemStack(sword, "{price:12.5d,seller:\"Alex\"}");

        assertEquals("§bBlade", IItem.getName(tagged));
        assertEquals(List.of("§7sharp", "§7old"), new ItemBuilder(tagged).getLore());
        assertEquals("Alex", INBT.getValue(new NBTItem(tagged), "seller"));
        // The d suffix makes price a double tag, so the value read back equals 12.5 as a Double.
        assertEquals(12.5, INBT.getValue(new NBTItem(tagged), "price"));
        assertNull(INBT.getValue(new NBTItem(tagged), "missing"));
        assertNotEquals(sword, tagged);

        String snbt = IItem.getItemNBT(tagged);
        // The SNBT written out must use the component layout, with enchantments under
        // minecraft:enchantments and a levels map; the message shows the whole string on failure.
        assertTrue(snbt.contains("\"minecraft:enchantments\":{levels:{\"minecraft:sharpness\":3}}"), snbt);
        // Parsing the SNBT alone, or merging the item's NBT into a fresh copy of the sword, must
        // rebuild an equal item. Air and malformed SNBT both give null instead of throwing.
        assertEquals(tagged, IItem.getItemStack(snbt));
        assertEquals(tagged, IItem.getItemStack(sword.clone(), INBT.getNBT(tagged)));
        assertNull(IItem.getItemStack("{id:\"minecraft:air\"}"));
        assertNull(IItem.getItemStack(sword, "not snbt"));
    }

    @Test
    void anEnchantmentIsNamedAndFoundByItsName() {
        // The display name is the title-case English form, while lookup takes the lower-case key.
        // The test expects null for mending here.
        assertEquals("Sharpness", IEnchantment.getName(Enchantment.SHARPNESS));
        assertSame(Enchantment.UNBREAKING, IEnchantment.getEnchantment("unbreaking"));
        assertNull(IEnchantment.getEnchantment("mending"));
    }

    @Test
    void everyWoolAndGlassColourMapsToItsItem() {
        // Looping over every DyeColor ties both tables to the enum order: WoolUtil takes the
        // ordinal and GlassPaneUtil takes the colour. For example RED is ordinal 14, so
        // getWoolItem(14, 5) gives five red wool.
        for (DyeColor color : DyeColor.values()) {
            assertEquals(Material.valueOf(color + "_WOOL"), WoolUtil.getWoolItem(color.ordinal()).getType());
            assertEquals(Material.valueOf(color + "_STAINED_GLASS_PANE"), GlassPaneUtil.getGlassPane(color).getType());
        }
        assertEquals(5, WoolUtil.getWoolItem(14, 5).getAmount());
        // 16 is one past the last ordinal and -1 is one before the first; both are rejected.
        assertThrows(IllegalArgumentException.class, () -> WoolUtil.getWool(16));
        assertThrows(IllegalArgumentException.class, () -> GlassPaneUtil.getGlassPaneItem(-1));
    }

    @Test
    void aHeadIsBuiltForAPlayerAndCachedAsAMasterCopy() throws Exception {
        // Joining a player changes server state, so it runs on the main thread.
        Player steve = InProcessServer.onMain(() -> InProcessServer.get().join("Steve"));
        SkullUtil skulls = SkullUtil.getInstance();
        // The cache answers for a Player and for its UUID alike, and preload is what fills it.
        assertFalse(skulls.isCached(steve));
        skulls.preload(steve);
        assertTrue(skulls.isCached(steve.getUniqueId()));

        // getSkull returns a builder. Renaming the built head must leave the cached master copy
        // without a display name, as checked two lines down.
        ItemStack head = SkullUtil.getSkull("Steve").setDisplayName("&eMine").getItemStack();
        assertEquals(Material.PLAYER_HEAD, head.getType());
        assertEquals("Steve", ((SkullMeta) head.getItemMeta()).getOwner());
        assertFalse(skulls.getItem(steve.getUniqueId()).getItemMeta().hasDisplayName());
        // A name that never joined still gets a head with that owner, but the head is not added to
        // the cache.
        assertEquals("Herobrine", ((SkullMeta) skulls.getItem("Herobrine").getItemMeta()).getOwner());
        assertFalse(skulls.isCached(Bukkit.getOfflinePlayer("Herobrine")));
        // removeFromCache hands back the head it removed.
        assertEquals(Material.PLAYER_HEAD, skulls.removeFromCache(steve).getType());
        assertFalse(skulls.isCached(steve));
    }

    @Test
    void countingRemovingAndDeductingByItemAndByNameLeaveTheRightStacks() throws Exception {
        ItemStack coin = new ItemBuilder(Material.GOLD_INGOT).setDisplayName("&6Coin").getItemStack();
        // Slots 0 and 2 hold named coins (4 + 8 = 12) and slots 3 and 4 hold plain ingots (5 + 5 =
        // 10), so 9 − 4 = 5 slots are empty.
        Inventory inventory = Bukkit.createInventory(null, 9);
        inventory.setItem(0, new ItemBuilder(coin).setAmount(4).getItemStack());
        inventory.setItem(2, new ItemBuilder(coin).setAmount(8).getItemStack());
        inventory.setItem(3, new ItemStack(Material.GOLD_INGOT, 5));
        inventory.setItem(4, new ItemStack(Material.GOLD_INGOT, 5));

        assertEquals(5, IInventoryItem.backpackEmpty(inventory));
        assertEquals(12, IInventoryItem.hasAmount(inventory, coin));
        // With false, the plain ingots count too: 12 + 10 = 22.
        assertEquals(22, IInventoryItem.hasAmount(inventory, coin, false));
        assertTrue(IInventoryItem.hasAmount(inventory, coin, 12));
        assertFalse(IInventoryItem.hasAmount(inventory, coin, 13, true));

        // Deducting 10 coins empties slot 0 (4) and takes 6 from slot 2, leaving 2. The returned 0
        // is the amount still owed.
        assertEquals(0, IInventoryItem.deductItem(inventory, coin, 10));
        assertNull(inventory.getItem(0));
        assertEquals(2, inventory.getItem(2).getAmount());
        // Deducting by display name asks for 3 while only 2 remain, so slot 2 is cleared and the
        // shortfall of 1 is returned.
        assertEquals(1, IInventoryItem.deductItem(inventory, "&6Coin", 3));
        assertNull(inventory.getItem(2));

        ItemStack ingots = new ItemStack(Material.GOLD_INGOT, 5);
        // Only slots 3 and 4 match the five-ingot stack, so asking for three such stacks empties
        // both and leaves a shortfall of 1. The single removal after it then finds nothing.
        assertEquals(1, IInventoryItem.removeItem(inventory, ingots, 3));
        assertFalse(IInventoryItem.removeItem(inventory, ingots));
        assertEquals(9, IInventoryItem.backpackEmpty(inventory));
    }

    @Test
    void anInventoryIsOpenedForAPlayerOnTheMainThread() throws Exception {
        Player ivy = InProcessServer.onMain(() -> InProcessServer.get().join("Ivy"));
        Inventory chest = Bukkit.createInventory(null, 27);
        InProcessServer.onMain(() -> {
            // Opening an inventory for a player has to run on the main thread.
            IInventory.openInventory(chest, ivy);
            return null;
        });
        // Reading the open view on the main thread returns the very same Inventory instance.
        assertSame(chest, InProcessServer.onMain(() -> ivy.getOpenInventory().getTopInventory()));
    }
}
