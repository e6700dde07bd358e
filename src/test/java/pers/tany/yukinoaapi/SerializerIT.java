/*
 * Round-trips items, inventories, locations, blocks and entities through ISerializer. Serialized
 * strings are encrypted with the key "serializer", as the decrypt calls below show. Inside, fields
 * are split by %Serializer…% markers. Refused input gives null or an exception, depending on the
 * kind of data.
 */
package pers.tany.yukinoaapi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pers.tany.yukinoaapi.interfacepart.block.IBlock;
import pers.tany.yukinoaapi.interfacepart.encrypt.IEncrypt;
import pers.tany.yukinoaapi.interfacepart.entity.IEntity;
import pers.tany.yukinoaapi.interfacepart.item.IItem;
import pers.tany.yukinoaapi.interfacepart.serializer.ISerializer;
import pers.tany.yukinoaapi.realizationpart.builder.ItemBuilder;

/** ISerializer as another plug-in calls it, on the stand-in server without ProtocolLib (the built-in format). */
class SerializerIT {
    /**
     * Built once, after the server starts, because ItemBuilder needs the server.
     */
    private static ItemStack SWORD;

    @BeforeAll
    static void startServer() throws Exception {
        InProcessServer.get();
        // Non-ASCII text, a colon inside the lore, durability, an enchantment and custom NBT
        // together test both escaping and the separators.
        SWORD = IItem.getItemStack(new ItemBuilder(Material.DIAMOND_SWORD).setDisplayName("&c宝剑 &l火")
                .addLore("&7第一行", "&e second: line").addEnchant(Enchantment.SHARPNESS, 5).setDurability((short) 7).getItemStack(),
                "{owner:\"雪\",level:3}");
    }

    @Test
    void anItemSurvivesThePlainAndTheEncryptedForm() {
        assertEquals(SWORD, IItem.getItemStack(IItem.getItemNBT(SWORD)));
        String data = ISerializer.serializerItemStack(SWORD);
        // The encrypted form shows no colon, percent sign, newline or owner text, so it cannot
        // collide with the separators.
        assertFalse(data.contains(":") || data.contains("%") || data.contains("\n") || data.contains("雪"), data);
        assertEquals(SWORD, ISerializer.deserializeItemStack(data));
        // With the flag set to true, the 16-apple stack comes back with an amount of 1.
        assertEquals(1, ISerializer.deserializeItemStack(ISerializer.serializerItemStack(new ItemStack(Material.APPLE, 16), true)).getAmount());
        // Encryption must keep newlines, section signs, non-ASCII text and separator text
        // unchanged.
        assertEquals("a\nb §c 雪:%SerializerItem%", IEncrypt.decrypt(IEncrypt.encrypt("a\nb §c 雪:%SerializerItem%", "k"), "k"));
        // an item string without its NBT field
        assertEquals(new ItemStack(Material.STONE, 2), ISerializer.deserializeItemStack(
                IEncrypt.encrypt("STONE%SerializerItem%2%SerializerItem%0", "serializer")));
    }

    @Test
    void anInventoryWithEmptySlotsRoundTrips() {
        Inventory inventory = Bukkit.createInventory(null, 18);
        inventory.setItem(0, SWORD);
        inventory.setItem(5, new ItemStack(Material.BREAD, 12));
        inventory.setItem(17, new ItemStack(Material.PLAYER_HEAD));
        String data = ISerializer.serializerInventory(inventory);

        // assertArrayEquals also compares the null slots, so the empty slots have to come back
        // empty.
        assertArrayEquals(inventory.getContents(), ISerializer.deserializerInventory(data).getContents());
        Inventory target = Bukkit.createInventory(null, 27);
        target.setItem(3, new ItemStack(Material.DIRT));
        // Reading into an existing inventory replaces its contents, so the dirt in slot 3 is
        // cleared even though the target has 27 slots.
        ISerializer.deserializerInventory(target, data);
        assertNull(target.getItem(3));
        assertEquals(SWORD, target.getItem(0));
        // A size header with no entries gives an empty inventory of that size.
        assertEquals(18, ISerializer.deserializerInventory("18%SerializerSize%").getSize());
    }

    @Test
    void aBlockALocationAndAnEntityTypeAreWrittenAndRead() throws Exception {
        World world = Bukkit.getWorld("world");
        Location place = new Location(world, 10.5, 64, -3.25, 90, 12.5f);
        // Exact equality means fractional coordinates, yaw and pitch all survive.
        assertEquals(place, ISerializer.deserializerLocation(ISerializer.serializerLocation(place)));

        Block block = world.getBlockAt(5, 64, 5);
        block.setBlockData(Bukkit.createBlockData("minecraft:chest[facing=north,waterlogged=false]"));
        String data = ISerializer.serializerBlock(block);
        // Setting the block to air first proves that deserializing places the chest, with its
        // facing and waterlogged state.
        block.setType(Material.AIR);
        Block restored = ISerializer.deserializerBlock(new Location(world, 5, 64, 5), data);
        assertEquals("minecraft:chest[facing=north,waterlogged=false]", restored.getBlockData().getAsString());
        assertEquals(Material.CHEST, world.getBlockAt(5, 64, 5).getType());

        // the block entity's NBT is written, read back, and carried by the block's serialized form
        assertTrue(IBlock.setBlockNBT(restored, "{CustomName:'\"Box\"'}"));
        // The read-back NBT carries the id, the coordinates and the escaped JSON name.
        assertEquals("{id:\"minecraft:chest\",x:5,y:64,z:5,CustomName:\"\\\"Box\\\"\"}", IBlock.getBlockNBT(restored));
        String boxData = ISerializer.serializerBlock(restored);
        restored.setType(Material.AIR);
        // Once the block is air there is no block entity, so the result is null.
        assertNull(IBlock.getBlockNBT(restored));
        assertTrue(IBlock.getBlockNBT(ISerializer.deserializerBlock(new Location(world, 5, 64, 5), boxData)).contains("Box"));
    }

    @Test
    void anEntityComesBackWithItsNameHealthAndTagsAtTheGivenPlace() throws Exception {
        World world = Bukkit.getWorld("world");
        // Spawning and changing the zombie happen on the main thread.
        LivingEntity zed = InProcessServer.onMain(() -> {
            LivingEntity zombie = (LivingEntity) world.spawnEntity(new Location(world, 30, 64, 30), EntityType.ZOMBIE);
            zombie.setCustomName("Zed");
            zombie.setHealth(12);
            zombie.addScoreboardTag("boss");
            return zombie;
        });
        String data = ISerializer.serializerEntity(zed);
        // Decrypted, the entity form is the type name, the separator, then the SNBT.
        assertTrue(IEncrypt.decrypt(data, "serializer").startsWith("ZOMBIE%SerializerEntity%{id:\"minecraft:zombie\""));
        assertEquals("Zed", IEntity.getNameByNMS(zed));
        assertEquals("minecraft:zombie", IEntity.getSaveNameByNMS(zed));

        Location there = new Location(world, 40.5, 65, -8.5, 90, 0);
        // The copy is placed at the given location and gets a new UUID.
        LivingEntity again = InProcessServer.onMain(() -> ISerializer.deserializerEntity(there, data));
        assertEquals(List.of("Zed", 12.0, Set.of("boss"), there), List.of(again.getCustomName(), again.getHealth(),
                again.getScoreboardTags(), again.getLocation()));
        assertNotEquals(zed.getUniqueId(), again.getUniqueId());
    }

    @Test
    void dataThatWasNeverEncryptedIsRefused() {
        for (String plain : new String[]{"plain text", "AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8=", "null", ""}) {
            // None of these strings is encrypted data, so each gives null and none counts as a
            // missing item.
            assertNull(ISerializer.deserializeItemStack(plain), plain);
            assertFalse(ISerializer.isMissingItem(plain), plain);
        }
        // An unencrypted colon-separated location throws instead of returning null.
        assertThrows(IllegalArgumentException.class, () -> ISerializer.deserializerLocation("world:1:2:3:0:0"));
        // Unencrypted block data gives null.
        assertNull(ISerializer.deserializerBlock(new Location(Bukkit.getWorld("world"), 0, 64, 0), "STONE%SerializerBlock%0"));
    }

    @Test
    void anItemWhoseMaterialIsGoneIsSkippedAndLogged() throws Exception {
        // An item whose material does not exist on this server.
        String gone = IEncrypt.encrypt("MODDED_ORE%SerializerItem%3%SerializerItem%0%SerializerItem%{id:\"modded:ore\",count:3}",
                "serializer");
        // Only decodable data with an unknown material counts as missing; a normal item does not.
        assertTrue(ISerializer.isMissingItem(gone));
        assertFalse(ISerializer.isMissingItem(ISerializer.serializerItemStack(SWORD)));
        // A size header, then slot:data entries each ended by %SerializerInventory%. The missing
        // item in slot 0 is skipped, while slot 1 is still restored.
        Inventory inventory = ISerializer.deserializerInventory("9%SerializerSize%0:" + gone + "%SerializerInventory%1:"
                + ISerializer.serializerItemStack(SWORD) + "%SerializerInventory%");
        assertNull(inventory.getItem(0));
        assertEquals(SWORD, inventory.getItem(1));

        ISerializer.logRemovedItem(Main.plugin, "chest[0]", gone);
        String log = Files.readString(Main.plugin.getDataFolder().toPath().resolve("removed-items.log"));
        // Each log line is pipe-separated: the location label, the material, then the raw data.
        assertTrue(log.contains(" | chest[0] | MODDED_ORE | " + gone), log);
    }
}
