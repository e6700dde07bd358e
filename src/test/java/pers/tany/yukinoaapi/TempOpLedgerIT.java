/*
 * Leaves behind the state of a crashed temporary op, with the same offline UUID in both ops.txt
 * and the plug-in's temp-op.yml ledger. Starting the server must then log the revocation, remove
 * the UUID from ops.txt and delete the ledger.
 */
package pers.tany.yukinoaapi;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A temporary op left in the ledger by a crash loses op when the plug-in starts again. */
class TempOpLedgerIT {

    @Test
    void aPlayerLeftInTheLedgerIsDeoppedAtTheNextStart(@TempDir Path dir) throws Exception {
        // The offline-mode UUID is built from "OfflinePlayer:" plus the name, the same way the
        // server assigns it when no account is checked.
        String alex = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8)).toString();
        Files.writeString(dir.resolve("ops.txt"), alex + "\n");
        Path data = Files.createDirectories(dir.resolve("plugins/YukiNoaAPI"));
        Files.writeString(data.resolve("temp-op.yml"), "players:\n- " + alex + "\n");
        try (StandInServerProcess server = new StandInServerProcess(dir)) {
            // Being refused shows op was already revoked when the player ran the command.
            server.type("join Alex").type("as Alex /YukiNoaAPI debug").await("[to Alex] You do not have permission to do that.");
            String log = server.stop();
            assertTrue(log.contains("Revoked temporary OP left over from an interrupted command: " + alex), log);
        }
        // Once stopped, the server has rewritten ops.txt without the UUID.
        assertFalse(Files.readString(dir.resolve("ops.txt")).contains(alex));
        assertFalse(Files.exists(data.resolve("temp-op.yml")));
    }
}
