/*
 * Starts the server as a separate process in a temporary folder and checks the plug-in's lifecycle
 * through its log. The main command answers the console with help, and hologram refuses the
 * console. After the process is closed, config.yml and the English language file must exist in the
 * data folder.
 */
package pers.tany.yukinoaapi;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server with the built plug-in jar in plugins/, as the README's start does. */
class PluginEnableIT {

    @Test
    void enablesWritesItsFilesAnswersBothCommandsAndDisablesOnStop(@TempDir Path dir) throws Exception {
        // The path is resolved before starting so the files can be checked once the server is
        // closed.
        Path plugins = dir.resolve("plugins");
        try (StandInServerProcess server = new StandInServerProcess(dir)) {
            server.type("YukiNoaAPI").await("/YukiNoaAPI reload - reload the configuration and language");
            server.type("hologram").await("Only a player can use this command.");
            String log = server.stop();
            assertTrue(log.contains("YukiNoaAPI enabled."), log);
            assertTrue(log.contains("YukiNoaAPI disabled."), log);
            // No unresolved language key, exception or error may appear anywhere in the log.
            assertFalse(log.contains("[Missing:") || log.contains("Exception") || log.contains("Error"), log);
        }
        assertTrue(Files.exists(plugins.resolve("YukiNoaAPI/config.yml")));
        assertTrue(Files.readString(plugins.resolve("YukiNoaAPI/lang/en_us.yml")).contains("main:"));
    }
}
