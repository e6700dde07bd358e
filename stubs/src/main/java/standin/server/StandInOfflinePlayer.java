/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import java.util.UUID;

import org.bukkit.OfflinePlayer;

/** A player known by name and id only; op status is kept in the server's operator set. */
final class StandInOfflinePlayer implements OfflinePlayer {
    private final StandInServer server;
    private final String name;
    private final UUID id;

    StandInOfflinePlayer(StandInServer server, String name, UUID id) {
        this.server = server;
        this.name = name;
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayerExact(name) != null;
    }

    @Override
    public boolean isOp() {
        return server.isOperator(id);
    }

    @Override
    public void setOp(boolean op) {
        server.setOperator(id, op);
    }
}
