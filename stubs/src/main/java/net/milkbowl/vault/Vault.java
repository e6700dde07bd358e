/* Stand-in: the Vault plug-in with an in-memory economy, so that a server has an economy (not the real plug-in). */
package net.milkbowl.vault;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

/** Loaded from the small jar stubs/ builds (plugin.yml only); on enable it registers an economy kept in memory. */
public class Vault extends JavaPlugin {
    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, new MemoryEconomy(), this, ServicePriority.Normal);
    }

    /** Balances by player name, from 0; a withdrawal is refused when it would go below 0. */
    private static final class MemoryEconomy implements Economy {
        private final Map<String, Double> balances = new ConcurrentHashMap<>();

        @Override
        public double getBalance(String playerName) {
            return balances.getOrDefault(playerName, 0d);
        }

        @Override
        public double getBalance(OfflinePlayer player) {
            return getBalance(player.getName());
        }

        @Override
        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            if (amount < 0) {
                return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE, "Cannot deposit negative funds");
            }
            return new EconomyResponse(amount, balances.merge(player.getName(), amount, Double::sum),
                    EconomyResponse.ResponseType.SUCCESS, null);
        }

        @Override
        public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            double balance = getBalance(player);
            if (amount < 0 || amount > balance) {
                return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE,
                        amount < 0 ? "Cannot withdraw negative funds" : "Insufficient funds");
            }
            balances.put(player.getName(), balance - amount);
            return new EconomyResponse(amount, balance - amount, EconomyResponse.ResponseType.SUCCESS, null);
        }
    }
}
