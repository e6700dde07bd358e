/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;

/** The console: it may do everything, and what it is sent is printed on standard output without colour codes. */
final class StandInConsole implements ConsoleCommandSender {
    @Override
    public void sendMessage(String message) {
        StandInServer.print(ChatColor.stripColor(message));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
