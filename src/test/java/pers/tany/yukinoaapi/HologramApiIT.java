/*
 * Covers both routes the hologram API can take. On a server that reports 1.8.8 with a
 * HolographicDisplays stub installed, player commands go through that plugin. On a current server,
 * the API-user plugin and in-process calls create text display entities.
 */
package pers.tany.yukinoaapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.TextDisplay;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pers.tany.yukinoaapi.hologram.HologramDataManager;
import pers.tany.yukinoaapi.hologram.HologramManager;
import pers.tany.yukinoaapi.hologram.IHologram;

/** Holograms through HolographicDisplays on an old server, and the hologram API as another plug-in calls it. */
class HologramApiIT {

    @Test
    void anOldServerWithHolographicDisplaysUsesIt(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("plugins"));
        // The stub jar has to be built first at this path.
        Files.copy(Paths.get("stubs/target/yukinoaapi-stubs-1.0.0-holographicdisplays.jar"), dir.resolve("plugins/HolographicDisplays.jar"));
        try (StandInServerProcess server = new StandInServerProcess(dir, "-Dstandin.version=1.8.8-R0.1-SNAPSHOT")) {
            server.await("No saved holograms.");
            server.type("join Alex").type("op Alex").type("as Alex /hologram create hd one|two")
                    .await("[to Alex] Hologram hd created with 2 lines.");
            server.type("as Alex /hologram addline hd three").await("[to Alex] Line added to hd: three");
            server.type("as Alex /hologram setline hd 0 &cOne").await("[to Alex] Line 0 of hd set to: &cOne");
            server.type("as Alex /hologram info hd").await("[to Alex]  [0] &cOne\n[to Alex]  [1] two\n[to Alex]  [2] three");
            server.type("as Alex /hologram delete hd").await("[to Alex] Hologram hd deleted.");
            String log = server.stop();
            assertTrue(log.contains("Hologram mode: HolographicDisplays"), log);
            assertFalse(log.contains("Exception"), log);
        }
    }

    @Test
    void anotherPluginCreatesStylesMovesFindsAndDeletesAHologram(@TempDir Path dir) throws Exception {
        StandInServerProcess.installApiUser(dir);
        try (StandInServerProcess server = new StandInServerProcess(dir)) {
            server.await("No saved holograms.");
            server.type("apiuser create").await("created [&aFirst, &uRainbow, &bThird] from plugin, rainbow &ca&6b &ec then &ba&9b &dc");
            server.type("entities").await("TEXT_DISPLAY");
            // The entity sits 0.375 below the given y (70 becomes 69.625), carries an id tag and a
            // shared tag, is not persistent, and shows the lines joined by newlines.
            server.await("at world 3.5 69.625 3.5 tags=[Hologram_api, YukiNoaAPI_Hologram] not-persistent text=\"First\\nRainbow\\nThird\""
                    + " billboard=FIXED scale=2.0 line-width=4096 background=Color:[argb0x80FF0000] shadowed");
            server.type("apiuser move").await("moved true");
            server.type("entities").await("at world 40.5 69.625 40.5 tags=[Hologram_api, YukiNoaAPI_Hologram]");
            server.type("apiuser find").await("by plugin: api");
            server.type("apiuser delete").await("deleted true");
            // Both commands are typed before the await, so the captured output covers the entity
            // listing as well.
            String after = server.type("entities").type("apiuser find").await("by plugin: ");
            assertFalse(after.contains("TEXT_DISPLAY") || after.contains("by plugin: api"), after);
            String log = server.stop();
            assertFalse(log.contains("Exception"), log);
        }
    }

    @Test
    void savingAnEntryKeepsItsStyleAndALineSetToRainbowAnimates() throws Exception {
        InProcessServer.get();
        World world = Bukkit.getWorld("world");
        Path file = Main.plugin.getDataFolder().toPath().resolve("holograms.yml");
        String before = Files.readString(file);
        // Writes an entry that has a scale, then saves the same id with new lines, to show that
        // the save keeps keys it does not set.
        Files.writeString(file, "styled:\n  world: world\n  x: 1.0\n  y: 64.0\n  z: 1.0\n  lines: [a]\n  scale: 3.5\n");
        try {
            new HologramDataManager((Main) Main.plugin).saveHologram("styled", new Location(world, 1, 64, 1), List.of("b"));
            assertEquals(3.5, YamlConfiguration.loadConfiguration(file.toFile()).getDouble("styled.scale"), Files.readString(file));
        } finally {
            // The real holograms.yml is put back even when the assertion fails.
            Files.writeString(file, before);
        }

        // Hologram calls go through onMain so that they run on the server's main thread, as a
        // plugin's code would.
        IHologram glow = InProcessServer.onMain(() -> HologramManager.getInstance().createHologram("glow", new Location(world, 60.5, 70, 60.5), "plain"));
        try {
            InProcessServer.onMain(() -> {
                // The &u prefix makes the line rainbow-coloured.
                glow.setLine(0, "&uGlowing");
                return null;
            });
            // The display is found by its text with the colours stripped, since the coloured text
            // changes.
            TextDisplay display = InProcessServer.onMain(() -> world.getEntities().stream().filter(TextDisplay.class::isInstance)
                    .map(TextDisplay.class::cast).filter(each -> ChatColor.stripColor(each.getText()).equals("Glowing")).findFirst().orElseThrow(() -> new AssertionError(world.getEntities())));
            String shown = display.getText();
            // Polls up to 40 times at 100 ms, about four seconds, for the text to change, which
            // only the animation would do.
            for (int i = 0; i < 40 && display.getText().equals(shown); i++) {
                Thread.sleep(100);
            }
            assertNotEquals(shown, display.getText());
        } finally {
            InProcessServer.onMain(() -> {
                HologramManager.getInstance().deleteHologram("glow");
                return null;
            });
        }
    }
}
