package pers.tany.yukinoaapi;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ConfigManager's upgrade of an older config and LanguageManager's Language setting on a reload. */
class ConfigUpgradeIT {

    @Test
    void anOlderConfigIsReplacedAndTheLanguageSettingIsFollowedOnReload(@TempDir Path dir) throws Exception {
        Path config = Files.createDirectories(dir.resolve("plugins/YukiNoaAPI")).resolve("config.yml");
        String bundled = Files.readString(Paths.get("src/main/resources/config.yml"));
        // Going from 0.9.0 to the bundled 1.0.0 counts as a major change, so the whole file is
        // overwritten and Extra disappears.
        Files.writeString(config, bundled.replace("ConfigVersion: \"1.0.0\"", "ConfigVersion: \"0.9.0\"") + "Extra: 1\n");
        try (StandInServerProcess server = new StandInServerProcess(dir, "-Duser.language=zh", "-Duser.country=TW")) {
            assertTrue(Files.readString(config).contains("ConfigVersion: \"1.0.0\""));
            assertFalse(Files.readString(config).contains("Extra"));

            // Only the file on disk changes; the reload command makes the plugin read it again.
            Files.writeString(config, bundled.replace("Language: en_us", "Language: zh_cn"));
            server.type("YukiNoaAPI reload").await("配置已重载。");
            server.type("join Alex").type("as Alex /YukiNoaAPI debug").await("[to Alex] 你没有权限这样做。");

            Files.writeString(config, bundled.replace("Language: en_us", "Language: fr_fr"));
            // An unknown language logs a failure and the messages fall back to English.
            server.type("YukiNoaAPI reload").await("Failed to load language file 'fr_fr', using default");
            server.await("Configuration reloaded.");
            // "default" follows the server's locale: zh_TW has no file, so zh_cn is taken
            Files.writeString(config, bundled.replace("Language: en_us", "Language: default"));
            server.type("YukiNoaAPI reload").await("Auto-detected system language: zh_cn");
            server.await("配置已重载。");
            String log = server.stop();
            assertTrue(log.contains("Major version changed (0.9.0 → 1.0.0), overwriting config files"), log);
        }
    }
}
