package pers.tany.yukinoaapi;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The debug listener that Main registers, driven by a player's clicks on the stand-in console. */
class DebugListenerIT {

    @Test
    void showsWhatAPlayerInDebugModeClicksAndLeavesOthersAlone(@TempDir Path dir) throws Exception {
        try (StandInServerProcess server = new StandInServerProcess(dir)) {
            server.type("join Alex").type("op Alex").type("give Alex DIAMOND_SWORD").await("Gave 1 DIAMOND_SWORD to Alex");
            // Before debug mode is on, the same right-click in the air prints no details and is
            // not cancelled; this is the control case.
            String spawned = server.type("interact Alex air").type("spawn ZOMBIE 2 64 2").await("Spawned ZOMBIE ");
            assertFalse(spawned.contains("Type:") || spawned.contains("cancelled"), spawned);
            // The zombie's UUID is the last word of the spawn line.
            String zombie = spawned.substring(spawned.lastIndexOf(' ') + 1);

            server.type("as Alex /YukiNoaAPI debug").await("[to Alex] Debug mode on.");
            server.type("interact Alex air").await("[to Alex] Type: DIAMOND_SWORD");
            server.await("[to Alex] Max stack: 1");
            server.await("[to Alex] NBT: {id:\"minecraft:diamond_sword\",count:1}");
            server.await("\nType: DIAMOND_SWORD");
            server.await("The PlayerInteractEvent of Alex was cancelled.");

            server.type("setblock 1 64 1 CHEST").type("interact Alex block 1 64 1 left").await("[to Alex] Block type: CHEST");
            server.await("[to Alex] Block NBT: {id:\"minecraft:chest\",x:1,y:64,z:1}");
            server.await("\nBlock type: CHEST");
            // A block with no stored data reports "none" for its NBT.
            server.type("interact Alex block 1 65 1").await("[to Alex] Block NBT: none");

            server.type("interact Alex entity " + zombie).await("[to Alex] Save name: minecraft:zombie");
            server.await("[to Alex] UUID: " + zombie);
            server.await("[to Alex] Location: world : 2.0 64.0 2.0 0.0 0.0");
            server.await("[to Alex] NBT: {id:\"minecraft:zombie\",Pos:[2.0d,64.0d,2.0d]");
            server.await("The PlayerInteractEntityEvent of Alex was cancelled.");

            // Raw slot 5 in the player's inventory is reported as slot 0.
            server.type("click Alex 5").await("[to Alex] Inventory type: PLAYER");
            server.await("[to Alex] Slot: 0");
            server.await("[to Alex] Raw slot: 5");
            server.await("[to Alex] Type: DIAMOND_SWORD");
            String log = server.stop();
            // Inventory clicks are shown but not cancelled, and no message key may be missing.
            assertFalse(log.contains("InventoryClickEvent of Alex was cancelled") || log.contains("[Missing:")
                    || log.contains("Exception"), log);
        }
    }
}
