package pers.tany.yukinoaapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server with the built plug-in jar in plugins/, as the README's start does. */
class PluginEnableIT {

    @Test
    void enablesWritesItsFilesAnswersBothCommandsAndDisablesOnStop(@TempDir Path dir) throws Exception {
        Path plugins = Files.createDirectories(dir.resolve("plugins"));
        Files.copy(Paths.get("target/YukiNoaAPI-1.0.0.jar"), plugins.resolve("YukiNoaAPI-1.0.0.jar"));
        Files.createDirectories(plugins.resolve("bStats"));
        Files.writeString(plugins.resolve("bStats/config.yml"), "enabled: false\n");

        Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-jar",
                Paths.get("stubs/target/yukinoaapi-stubs-1.0.0-server.jar").toAbsolutePath().toString())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        try (OutputStream in = server.getOutputStream()) {
            in.write("YukiNoaAPI\nhologram\nstop\n".getBytes(StandardCharsets.UTF_8));
        }
        String log = new String(server.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(server.waitFor(60, TimeUnit.SECONDS), log);

        assertEquals(0, server.exitValue(), log);
        assertTrue(log.contains("YukiNoaAPI enabled."), log);
        assertTrue(log.contains("/YukiNoaAPI reload - reload the configuration and language"), log);
        assertTrue(log.contains("Only a player can use this command."), log);
        assertTrue(log.contains("YukiNoaAPI disabled."), log);
        assertFalse(log.contains("[Missing:") || log.contains("Exception") || log.contains("Error"), log);
        assertTrue(Files.exists(plugins.resolve("YukiNoaAPI/config.yml")), log);
        assertTrue(Files.readString(plugins.resolve("YukiNoaAPI/lang/en_us.yml")).contains("main:"), log);
    }
}
