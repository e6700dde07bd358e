/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * The console: it may do everything, and what it is sent is printed on standard output without colour codes.
 * It also types the verbs that act for in-memory players (join, quit, op, deop, as, tab).
 */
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

    /** Runs the line when it is one of the player verbs; false when it is not, so that it is run as a command. */
    boolean runVerb(StandInServer server, String line) {
        String[] words = line.split(" ", 3);
        String verb = words[0].toLowerCase();
        if (!List.of("join", "quit", "op", "deop", "as", "tab").contains(verb)) {
            return false;
        }
        if (words.length < (verb.equals("as") || verb.equals("tab") ? 3 : 2)) {
            sendMessage("Usage: " + verb + " NAME" + (verb.equals("as") ? " /command [args]" : verb.equals("tab") ? " line" : ""));
            return true;
        }
        String name = words[1];
        switch (verb) {
            case "join" -> {
                if (server.join(name) == null) {
                    sendMessage(name + " is online already.");
                }
            }
            case "op", "deop" -> {
                server.getOfflinePlayer(name).setOp(verb.equals("op"));
                sendMessage(verb.equals("op") ? "Made " + name + " a server operator" : "Made " + name + " no longer a server operator");
            }
            default -> {
                Player player = server.getPlayerExact(name);
                if (player == null) {
                    sendMessage("No player named " + name + " is online.");
                } else if (verb.equals("quit")) {
                    server.quit(player);
                } else if (verb.equals("tab")) {
                    List<String> completions = server.tabComplete(player, words[2]);
                    StandInServer.print("[tab " + player.getName() + "] " + (completions.isEmpty() ? "(none)" : String.join(", ", completions)));
                } else if (!words[2].startsWith("/")) {
                    sendMessage("Usage: as NAME /command [args]");
                } else {
                    runCommand(server, player, words[2]);
                }
            }
        }
        return true;
    }

    /** Fires the command event, as a server does for a typed command, then runs the command unless it was cancelled. */
    private void runCommand(StandInServer server, Player player, String line) {
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, line);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            sendMessage("The command of " + player.getName() + " was cancelled: " + line);
            return;
        }
        server.getLogger().info(player.getName() + " issued server command: " + event.getMessage());
        server.dispatchCommand(player, event.getMessage().substring(1));
    }
}
