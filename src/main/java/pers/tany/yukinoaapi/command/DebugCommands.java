/*
 * Provides an operator-only command with debug, classes, reload and help subcommands, plus tab
 * completion for the first argument. onCommand fetches the LanguageManager from the running plugin
 * on every call and dispatches on the lowercased first argument; a missing or unknown subcommand
 * shows the help. debug toggles the player's name in the shared static DEBUG set. classes scans
 * the class path and force-loads classes under several server package prefixes, reporting through
 * LogUtil. reload delegates to Main.reload.
 */
package pers.tany.yukinoaapi.command;

import com.google.common.reflect.ClassPath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import pers.tany.yukinoaapi.Main;
import pers.tany.yukinoaapi.config.LanguageManager;
import pers.tany.yukinoaapi.util.LogUtil;
import pers.tany.yukinoaapi.util.NMSUtil;

/**
 * 调试指令
 *
 */
public class DebugCommands implements CommandExecutor, TabCompleter {

    /**
     * 存储已启用调试模式的玩家名称
     * 使用HashSet实现快速查找
     */
    public static final Set<String> DEBUG = new HashSet<>();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Main.plugin must already have been set by onEnable for this cast and lookup to succeed.
        LanguageManager lang = ((Main) Main.plugin).getLanguageManager();

        // Returning true after the no-permission message stops Bukkit from also printing the
        // command's usage text.
        if (!sender.isOp()) {
            sender.sendMessage(lang.getMessage("common.no-permission"));
            return true;
        }

        if (args.length == 0) {
            sendHelp(sender, lang);
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, so "DeBuG" is handled as debug.
        String subCommand = args[0].toLowerCase();
        switch (subCommand) {
            case "debug" -> handleDebugCommand(sender, lang);
            case "classes" -> handleClassesCommand(sender, lang);
            case "reload" -> handleReloadCommand(sender, lang);
            case "help" -> sendHelp(sender, lang);
            // Any unrecognised word falls back to the same help output as "help".
            default -> sendHelp(sender, lang);
        }

        return true;
    }

    /**
     * 处理debug命令
     * 切换玩家的调试模式
     *
     * @param sender 命令发送者
     * @param lang 语言管理器
     */
    private void handleDebugCommand(CommandSender sender, LanguageManager lang) {
        // The toggle is keyed by player name, so the console and other non-player senders are
        // refused.
        if (!(sender instanceof Player)) {
            sender.sendMessage(lang.getMessage("common.player-only"));
            return;
        }

        Player player = (Player) sender;
        String playerName = player.getName();

        // 切换调试模式状态
        if (DEBUG.contains(playerName)) {
            DEBUG.remove(playerName);
            player.sendMessage(lang.getMessage("debug.disabled"));
        } else {
            DEBUG.add(playerName);
            player.sendMessage(lang.getMessage("debug.enabled"));
        }
    }

    /**
     * 处理classes命令
     * 扫描并加载指定包路径下的所有NMS和CraftBukkit相关类
     *
     * @param sender 命令发送者
     * @param lang 语言管理器
     */
    private void handleClassesCommand(CommandSender sender, LanguageManager lang) {
        sender.sendMessage(lang.getMessage("debug.scanning"));
        LogUtil.info(lang.getMessage("main.scan-start"));

        // 定义要扫描的包路径
        String[] basePaths = {
                "net.minecraft",
                "net.minecraft.server",
                "net.minecraft.world",
                "net.minecraft.world.item",
                "org.bukkit.craftbukkit",
        };

        // 遍历所有需要扫描的包路径
        for (String basePath : basePaths) {
            try {
                LogUtil.info(lang.getMessage("main.scan-package", basePath));

                // 获取类加载器
                ClassLoader classLoader = NMSUtil.class.getClassLoader();
                // The class path is rebuilt for every prefix; a failure while building or walking
                // it is caught by the outer handler, which logs the prefix and moves on to the
                // next one.
                ClassPath classPath = ClassPath.from(classLoader);

                // 遍历所有顶级类，筛选出该包路径下的类
                for (ClassPath.ClassInfo classInfo : classPath.getTopLevelClasses()) {
                    // startsWith is a plain string prefix test, so "net.minecraft" also covers the
                    // narrower entries; a class in net.minecraft.world.item matches four of the
                    // five prefixes and is logged and loaded in four passes.
                    if (classInfo.getName().startsWith(basePath)) {
                        // Class.forName also initializes the class, so static initializers run;
                        // any Throwable, including linkage errors, is logged at debug level and
                        // the scan continues with the next class.
                        try {
                            LogUtil.debug(lang.getMessage("main.class-found", classInfo.getName()));

                            // 加载类以检查是否存在
                            Class.forName(classInfo.getName());

                            LogUtil.debug(lang.getMessage("main.class-load-success"));
                        } catch (Throwable e) {
                            // 捕获所有错误，包括ClassNotFoundException和NoClassDefFoundError
                            LogUtil.debug(lang.getMessage("main.class-load-fail", e.getMessage()));
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.error(lang.getMessage("main.scan-error", basePath), e);
            }
        }

    }

    /**
     * 处理reload命令
     *
     * @param sender 命令发送者
     * @param lang 语言管理器
     */
    private void handleReloadCommand(CommandSender sender, LanguageManager lang) {
        try {
            // The success message is sent only after Main.reload returns; any exception is
            // reported to both the sender and the log instead.
            Main.reload();
            sender.sendMessage(lang.getMessage("common.reload-success"));
        } catch (Exception e) {
            sender.sendMessage(lang.getMessage("common.reload-fail"));
            LogUtil.error(lang.getMessage("common.reload-fail"), e);
        }
    }

    /**
     * 发送帮助信息
     *
     * @param sender 命令发送者
     * @param lang 语言管理器
     */
    private void sendHelp(CommandSender sender, LanguageManager lang) {
        // The help text comes entirely from language keys, one line per subcommand.
        sender.sendMessage(lang.getMessage("debug.help-title"));
        sender.sendMessage(lang.getMessage("debug.help-debug"));
        sender.sendMessage(lang.getMessage("debug.help-classes"));
        sender.sendMessage(lang.getMessage("debug.help-reload"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Non-operators get no suggestions, matching the permission check in onCommand.
        if (!sender.isOp()) {
            return completions;
        }

        // Only the first argument is completed; every later position returns the empty list.
        if (args.length == 1) {
            List<String> subCommands = Arrays.asList("debug", "classes", "reload", "help");
            String input = args[0].toLowerCase();

            for (String sub : subCommands) {
                // Matching uses the lowercased input as a prefix, so "re" suggests reload and an
                // empty argument suggests all four subcommands.
                if (sub.startsWith(input)) {
                    completions.add(sub);
                }
            }
        }

        return completions;
    }
}
