/*
 * Edits a hologram through /hologram in native mode, then checks the replies, the text display
 * entity, holograms.yml, and that the hologram survives a chunk unload and a server restart in the
 * same folder.
 */
package pers.tany.yukinoaapi;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /hologram typed by a player in native (text display) mode, its entities, holograms.yml and a restart. */
class HologramCommandsIT {

    @Test
    void editsTheHologramItsEntityAndFileAndBringsItBackAfterARestart(@TempDir Path dir) throws Exception {
        try (StandInServerProcess server = new StandInServerProcess(dir)) {
            server.await("No saved holograms.");
            // Before Alex is op the command is refused.
            server.type("join Alex").type("as Alex /hologram list").await("[to Alex] You do not have permission to do that.");
            server.type("op Alex").type("as Alex /hologram create board &aHello|&bWorld")
                    .await("[to Alex] Hologram board created with 2 lines.");
            server.type("as Alex /hologram addline board third line").await("[to Alex] Line added to board: third line");
            server.type("as Alex /hologram setline board 0 &eFirst").await("[to Alex] Line 0 of board set to: &eFirst");
            server.type("as Alex /hologram insertline board 1 inserted").await("[to Alex] Line inserted into board at 1: inserted");
            server.type("as Alex /hologram removeline board 3").await("[to Alex] Line 3 removed from board.");
            // Index 9 lies past the three lines that remain.
            server.type("as Alex /hologram setline board 9 x").await("Line index out of range: 9");
            server.type("as Alex /hologram removeline board x").await("[to Alex] That is not a valid number.");
            server.type("as Alex /hologram info nope").await("[to Alex] Hologram nope not found.");
            // setline 0, insertline 1 and removeline 3 leave three lines: First, inserted and
            // World.
            server.type("as Alex /hologram list command").await("[to Alex]  - board (3 lines) ✔");
            server.type("as Alex /hologram info board").await("[to Alex]  [2] &bWorld");
            server.type("entities").await("text=\"First\\ninserted\\nWorld\" billboard=CENTER");
            // Tab completion for info offers the ids of existing holograms.
            server.type("tab Alex hologram info ").await("[tab Alex] board");
            // The same command typed at the console is refused.
            server.type("hologram list").await("Only a player can use this command.");

            // Unloading the chunk removes the display entity, and loading it again brings the
            // entity back.
            String unloaded = server.type("chunk unload 0 0").type("entities").type("chunk load 0 0").await("Loaded chunk 0 0");
            assertFalse(unloaded.contains("TEXT_DISPLAY"), unloaded);
            server.type("entities").await("text=\"First\\ninserted\\nWorld\"");
            // the periodic save writes the edits while the server runs
            Path file = dir.resolve("plugins/YukiNoaAPI/holograms.yml");
            // Waits up to ten seconds for the periodic save instead of relying on the save made at
            // shutdown.
            for (int i = 0; i < 100 && !Files.readString(file).contains("- '&eFirst'\n  - inserted\n  - '&bWorld'"); i++) {
                Thread.sleep(100);
            }
            assertTrue(Files.readString(file).contains("- '&eFirst'\n  - inserted\n  - '&bWorld'"), Files.readString(file));
            server.stop();
        }

        // A second server in the same folder has to load the hologram from holograms.yml.
        try (StandInServerProcess server = new StandInServerProcess(dir)) {
            server.await("1 holograms loaded.");
            server.type("entities").await("text=\"First\\ninserted\\nWorld\"");
            server.type("join Alex").type("as Alex /hologram delete board").await("[to Alex] Hologram board deleted.");
            String after = server.type("entities").type("tab Alex hologram info ").await("[tab Alex] (none)");
            assertFalse(after.contains("TEXT_DISPLAY"), after);
            String log = server.stop();
            assertFalse(log.contains("Exception") || log.contains("[Missing:"), log);
        }
        // Once the server is stopped, the deleted entry is also gone from the file.
        assertFalse(Files.readString(dir.resolve("plugins/YukiNoaAPI/holograms.yml")).contains("\nboard:"));
    }
}
