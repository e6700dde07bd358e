/*
 * Runs the server as a separate process in a temporary folder. Its config.yml is copied from the
 * plug-in's resources with four settings switched, and console lines are typed, each reply awaited
 * in order. Covers the op check, tab completion, case-insensitive subcommands, the help fallback,
 * refusal from the console, and the skull cache following join and quit.
 */
package pers.tany.yukinoaapi;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /YukiNoaAPI typed by a player on the stand-in console, and the skull cache on that player's join and quit. */
class PlayerCommandsIT {

    @Test
    void debugCommandChecksOpAndTogglesAndTheSkullCacheFollowsJoinAndQuit(@TempDir Path dir) throws Exception {
        Path config = Files.createDirectories(dir.resolve("plugins/YukiNoaAPI")).resolve("config.yml");
        // Each replace only matches while the resource holds exactly these defaults. If a default
        // changes, the config stays as it was and the cache lines below time out. The preload
        // delay drops from 20 to 1.
        Files.writeString(config, Files.readString(Paths.get("src/main/resources/config.yml"))
                .replace("Debug: false", "Debug: true").replace("Preload: false", "Preload: true")
                .replace("ClearOnQuit: false", "ClearOnQuit: true").replace("PreloadDelay: 20", "PreloadDelay: 1"));
        try (StandInServerProcess server = new StandInServerProcess(dir)) {
            server.type("join Alex").await("Head of Alex cached.");
            server.type("as Alex /YukiNoaAPI debug").await("[to Alex] You do not have permission to do that.");
            server.type("tab Alex YukiNoaAPI ").await("[tab Alex] (none)");
            // Both lines are typed before a single await, because await only searches past the
            // previous match.
            server.type("op Alex").type("as Alex /YukiNoaAPI debug").await("[to Alex] Debug mode on.");
            server.type("as Alex /YukiNoaAPI DeBuG").await("[to Alex] Debug mode off.");
            server.type("tab Alex YukiNoaAPI ").await("[tab Alex] debug, classes, reload, help");
            server.type("as Alex /YukiNoaAPI nonsense").await("[to Alex] /YukiNoaAPI reload - reload the configuration and language");
            server.type("YukiNoaAPI debug").await("Only a player can use this command.");
            server.type("quit Alex").await("Head of Alex removed from the cache.");
            String log = server.stop();
            // The log must contain no unresolved language key, no exception and no unfilled {0}
            // placeholder.
            assertFalse(log.contains("[Missing:") || log.contains("Exception") || log.contains("{0}"), log);
        }
    }
}
