/*
 * Static helpers that bind a command executor to a command the plugin declares and register an
 * event listener with the server's plugin manager.
 */
package pers.tany.yukinoaapi.interfacepart.register;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public interface IRegister {
    static void registerCommands(JavaPlugin plugin,String commandText, CommandExecutor commandExecutor){
        // getCommand returns null for a name the plugin does not declare, so an undeclared name
        // throws here.
        plugin.getCommand(commandText).setExecutor(commandExecutor);
    }

    static void registerEvents(Plugin plugin,Listener listener){
        Bukkit.getPluginManager().registerEvents(listener,plugin);
    }
}
