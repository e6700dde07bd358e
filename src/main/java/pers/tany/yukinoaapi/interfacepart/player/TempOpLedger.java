/*
 * Keeps a YAML list of UUIDs for players who hold temporary OP, so grants can be undone after an
 * interruption. init must run first: it sets the file under the plugin folder, revokes OP for each
 * UUID still listed, and empties the list. Before init, read returns an empty list and write does
 * nothing. add and remove are synchronized and rewrite the file on each change, so concurrent
 * calls don't lose each other's edits.
 */
package pers.tany.yukinoaapi.interfacepart.player;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public final class TempOpLedger {

    private static File file;

    private TempOpLedger() {
    }

    public static synchronized void init(Plugin plugin) {
        file = new File(plugin.getDataFolder(), "temp-op.yml");
        List<String> left = read();
        if (left.isEmpty()) return;
        for (String id : left) {
            try {
                OfflinePlayer player = Bukkit.getOfflinePlayer(UUID.fromString(id));
                player.setOp(false);
                plugin.getLogger().warning("Revoked temporary OP left over from an interrupted command: " + id);
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Failed to revoke temporary OP: " + id, e);
            }
        }
        // The list is cleared even for entries whose revoke failed, so those are not retried on
        // the next start.
        write(new ArrayList<>());
    }

    static synchronized void add(UUID uuid) {
        List<String> ids = read();
        // A UUID is never stored twice, so a single remove clears a player.
        if (!ids.contains(uuid.toString())) {
            ids.add(uuid.toString());
            write(ids);
        }
    }

    static synchronized void remove(UUID uuid) {
        List<String> ids = read();
        if (ids.remove(uuid.toString())) write(ids);
    }

    private static List<String> read() {
        if (file == null || !file.exists()) return new ArrayList<>();
        return new ArrayList<>(YamlConfiguration.loadConfiguration(file).getStringList("players"));
    }

    private static void write(List<String> ids) {
        if (file == null) return;
        try {
            // An empty list removes the file instead of saving it; read treats a missing file as
            // an empty list.
            if (ids.isEmpty()) {
                // 删除失败时改为写入空列表
                if (!file.exists() || file.delete()) return;
            }
            YamlConfiguration yml = new YamlConfiguration();
            yml.set("players", ids);
            file.getParentFile().mkdirs();
            yml.save(file);
        } catch (Exception e) {
            // Save errors are logged, not thrown, so useCommand still runs the command and still
            // revokes OP when the ledger can't be written.
            Bukkit.getLogger().log(Level.WARNING, "[YukiNoaAPI] Failed to save temp-op.yml", e);
        }
    }
}
