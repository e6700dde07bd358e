/* Stand-in: part of the Vault API stand-in used to build and run YukiNoaAPI here (not the real library). */
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** An economy that another plug-in provides through the services manager. */
public interface Economy {
    double getBalance(String playerName);

    double getBalance(OfflinePlayer player);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
}
