/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;

/** A player head's meta: the owner's name. */
public class StandInSkullMeta extends StandInItemMeta implements SkullMeta {
    private String owner;

    @Override
    public String getOwner() {
        return owner;
    }

    @Override
    public boolean setOwner(String owner) {
        this.owner = owner;
        return true;
    }

    @Override
    public OfflinePlayer getOwningPlayer() {
        return owner == null ? null : Bukkit.getOfflinePlayer(owner);
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer player) {
        this.owner = player == null ? null : player.getName();
        return true;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> out = super.toMap();
        if (owner != null) {
            out.put("skull-owner", owner);
        }
        return out;
    }
}
