/*
 * Finds and caches the Vault economy provider registered with the server's services manager, then
 * answers whether an account holds at least a given amount. The class initializer runs the first
 * lookup. Later getEconomy calls read the volatile cache and retry the synchronized lookup only
 * while no provider has been found. Every hasMoney overload returns false when no provider exists.
 */
package pers.tany.yukinoaapi.realizationpart;

import javax.annotation.Nullable;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

import pers.tany.yukinoaapi.Main;

public class VaultUtil {

    /**
     * Written only inside the synchronized lookup, and volatile so getEconomy can read it without
     * taking the lock; it stays null until a provider with a non-null instance is registered.
     */
    @Nullable
    private static volatile Economy economy = null;
    /**
     * Guarded by the lookup lock, so repeated failed lookups print the not-found message to the
     * console only once.
     */
    private static boolean notFoundReported = false;

    static {
        // Runs when the class is first loaded, so it depends on Main.plugin already being set.
        lookup();
    }

    @SuppressWarnings({"UnstableApiUsage", "unchecked"})
    private static synchronized Economy lookup() {
        // Once a provider is cached, lookup returns it at once, so the found message is printed
        // only on the call that first stores it.
        if (economy != null) {
            return economy;
        }

        RegisteredServiceProvider<Economy> registeredServiceProvider = Main.plugin.getServer().getServicesManager().getRegistration(Economy.class);
        // A registration whose provider is null counts as not found, and the next call tries
        // again.
        if (registeredServiceProvider == null || registeredServiceProvider.getProvider() == null) {
            if (!notFoundReported) {
                notFoundReported = true;
                Bukkit.getConsoleSender().sendMessage(((Main) Main.plugin).getLanguageManager().getMessage("vault.economy-not-found"));
            }
            return null;
        }
        Bukkit.getConsoleSender().sendMessage(((Main) Main.plugin).getLanguageManager().getMessage("vault.economy-found"));
        economy = registeredServiceProvider.getProvider();
        return economy;
    }

    @Nullable
    public static Economy getEconomy() {
        // Reads the volatile field once, so the null check and the returned value see the same
        // reference.
        Economy current = economy;

        return current != null ? current : lookup();
    }

    /**
     * getEconomy is called twice, but once it is non-null it stays non-null, because the cache is
     * never cleared. The int amount widens to double for the comparison, and an exactly equal
     * balance passes.
     */
    public static boolean hasMoney(String name, int money) {
        return getEconomy() != null && getEconomy().getBalance(name) >= money;
    }

    public static boolean hasMoney(String name, double money) {
        return getEconomy() != null && getEconomy().getBalance(name) >= money;
    }

    public static boolean hasMoney(OfflinePlayer offlinePlayer, int money) {
        return getEconomy() != null && getEconomy().getBalance(offlinePlayer) >= money;
    }

    public static boolean hasMoney(OfflinePlayer offlinePlayer, double money) {
        return getEconomy() != null && getEconomy().getBalance(offlinePlayer) >= money;
    }
}
