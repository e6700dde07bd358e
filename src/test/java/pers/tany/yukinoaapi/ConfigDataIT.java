package pers.tany.yukinoaapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pers.tany.yukinoaapi.config.LanguageManager;
import pers.tany.yukinoaapi.interfacepart.configuration.IConfig;
import pers.tany.yukinoaapi.realizationpart.container.KeyToValue;
import pers.tany.yukinoaapi.realizationpart.container.OrderlyMap;
import pers.tany.yukinoaapi.realizationpart.sql.Sqlite;

/** Configs, language texts, SQLite and the containers as another plug-in uses them, with the plug-in running. */
class ConfigDataIT {

    @BeforeAll
    static void startServer() throws Exception {
        InProcessServer.get();
    }

    @Test
    void anAsyncSavedConfigIsOnDiskAfterTheFlushAndReloadsEqual() throws Exception {
        YamlConfiguration data = new YamlConfiguration();
        data.set("shop.owner", "雪");
        data.set("shop.prices", List.of(1, 2, 3));
        // The data is changed after the async save is requested, and 雪 is still read back, so the
        // saved content does not follow later edits; the flush makes the write finish before the
        // load.
        IConfig.saveConfigAsync(Main.plugin, data, "saves/shops", "main");
        data.set("shop.owner", "changed after the save");
        IConfig.flushAsyncSaves();
        // Saved under the name main and read back as main.yml.
        YamlConfiguration loaded = IConfig.loadConfig(Main.plugin, "saves/shops", "main.yml");
        assertEquals("雪", loaded.getString("shop.owner"));
        assertEquals(List.of(1, 2, 3), loaded.get("shop.prices"));
        // A file that does not exist loads as null, not as an empty configuration.
        assertNull(IConfig.loadConfig(Main.plugin, "saves", "absent"));
        // a top-level resource, with no folder named
        File copied = new File(IConfig.getValidPluginDataFolder(Main.plugin), "plugin.yml");
        // A null folder places the resource at the top of the data folder; the copy is deleted so
        // that later runs start without it.
        assertTrue(IConfig.createResource(Main.plugin, null, "plugin.yml", true));
        assertTrue(copied.delete());

        // another plug-in's files go to CustomDataDirectory/<its name> when that is set
        Path custom = Files.createTempDirectory("custom");
        // This proxy Plugin answers getName with "Shop" and gives null for every other method.
        Plugin shop = (Plugin) Proxy.newProxyInstance(Plugin.class.getClassLoader(), new Class<?>[]{Plugin.class},
                (proxy, method, args) -> method.getName().equals("getName") ? "Shop" : null);
        Main.config.set("CustomDataDirectory", custom.toString());
        try {
            assertEquals(new File(custom.toFile(), "Shop"), IConfig.getValidPluginDataFolder(shop));
        } finally {
            // Resetting to an empty string in finally stops later tests from having their files
            // sent to the temporary folder.
            Main.config.set("CustomDataDirectory", "");
        }
    }

    @Test
    void languageTextsGetTheirValuesAndAMissingKeyIsMarked() {
        LanguageManager lang = ((Main) Main.plugin).getLanguageManager();
        assertEquals("en_us", lang.getCurrentLanguage());
        // The arguments fill the placeholders in order, and & colour codes come back as §.
        assertEquals("§aLine 2 of board set to: §fhi", lang.getMessage("hologram.line-set", "board", 2, "hi"));
        // With no arguments, {0} is left exactly as written.
        assertEquals("Server version: {0}", lang.getMessage("main.server-version"));
        assertEquals("§c[Missing: no.such.key]", lang.getMessage("no.such.key"));
    }

    @Test
    void sqliteCreatesInsertsSelectsAndDeletesRowsInARealDatabase() throws Exception {
        Sqlite sqlite = new Sqlite("YukiNoaAPITest", "data", "shop") {
        };
        try {
            sqlite.doCommand("create table if not exists prices (item text primary key, price integer)");
            sqlite.doCommand("insert into prices values ('apple', 3)");
            sqlite.doCommand("insert into prices values ('bread', 5)");
            sqlite.doCommand("delete from prices where item = 'apple'");
            ResultSet rows = sqlite.selectTable("select item, price from prices");
            assertTrue(rows.next());
            assertEquals("bread", rows.getString("item"));
            assertEquals(5, rows.getInt("price"));
            assertFalse(rows.next());
            assertTrue(Files.exists(Paths.get("plugins/YukiNoaAPITest/data/shop.db")));
            sqlite.clearTable("prices");
            // After clearTable the select still runs but returns no rows, so the table itself is
            // kept.
            assertFalse(sqlite.selectTable("select * from prices").next());
        } finally {
            sqlite.delDatabase();
            try (Stream<Path> files = Files.walk(Paths.get("plugins/YukiNoaAPITest"))) {
                // Reverse order deletes the files before the folders that hold them.
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }

    @Test
    void keyToValueAndOrderlyMapKeepTheirPairsAndOrder() {
        KeyToValue<String, Integer> pair = new KeyToValue<>("gold", 3);
        // The clone is independent: setting 4 on the copy leaves the original at 3, and putValue
        // returns the pair, so the calls can be chained.
        KeyToValue<String, Integer> copy = pair.clone().putValue(4);
        assertEquals(3, pair.getValue());
        assertEquals(4, copy.getValue());
        assertEquals("none", new KeyToValue<String, Integer>(null, 1).getKeyOrDeafult("none"));

        // Putting c again replaces its value but keeps its first position, so the keys stay c, a,
        // b and index 0 holds 9.
        OrderlyMap<String, Integer> map = new OrderlyMap<String, Integer>().put("c", 1).put("a", 2).put("b", 3).put("c", 9);
        assertEquals(List.of("c", "a", "b"), map.keySet());
        assertEquals(9, map.get(0));
        assertTrue(map.remove("a"));
        // Once a is removed, b moves up to index 1.
        assertEquals("b", map.getKey(1));
        // This constructor orders the keys by value: false gives descending order (5, 3, 1 gives
        // x, z, y), and true gives ascending order (y, z, x).
        OrderlyMap<String, Integer> top = new OrderlyMap<>(Map.of("x", 5, "y", 1, "z", 3), false, Integer.class);
        assertEquals(List.of("x", "z", "y"), top.keySet());
        assertEquals(List.of("y", "z", "x"), new OrderlyMap<>(Map.of("x", 5.0, "y", 1.0, "z", 3.0), true, Double.class).keySet());
    }
}
