/*
 * Starts a separate server process with the API-using test plug-in installed, types its money
 * command at the console and waits for the lines it prints. The first test copies the stub Vault
 * jar into plugins so that an economy exists; the second leaves the jar out.
 */
package pers.tany.yukinoaapi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** VaultUtil as another plug-in calls it, with the stand-in Vault plug-in's economy and without it. */
class VaultIT {

    @Test
    void vaultUtilFindsTheEconomyAndChecksBalances(@TempDir Path dir) throws Exception {
        StandInServerProcess.installApiUser(dir);
        // The stub Vault jar from the stubs build must already exist; it supplies the economy.
        Files.copy(Paths.get("stubs/target/yukinoaapi-stubs-1.0.0-vault.jar"), dir.resolve("plugins/Vault.jar"));
        try (StandInServerProcess server = new StandInServerProcess(dir)) {
            server.type("apiuser money Alex deposit 100").await("Vault economy found.");
            server.await("deposit true, balance 100.0");
            // 100 - 30.5 = 69.5. The next withdrawal of 70 exceeds that, so it fails and leaves
            // the balance unchanged.
            server.type("apiuser money Alex withdraw 30.5").await("withdraw true, balance 69.5");
            server.type("apiuser money Alex withdraw 70").await("withdraw false, balance 69.5");
            // has is true at exactly the balance, 69.5, and false for 70, which is above it.
            server.type("apiuser money Alex has 69.5").await("has true, balance 69.5");
            server.type("apiuser money Alex has 70").await("has false, balance 69.5");
            server.stop();
        }
    }

    @Test
    void withoutAnEconomyVaultUtilSaysSoAndHasNoMoney(@TempDir Path dir) throws Exception {
        StandInServerProcess.installApiUser(dir);
        try (StandInServerProcess server = new StandInServerProcess(dir)) {
            // No Vault jar is copied, so the lookup finds no economy and the balance prints as
            // none.
            server.type("apiuser money Alex has 0").await("No Vault economy found.");
            server.await("has false, balance none");
            server.stop();
        }
    }
}
