/*
 * Runs the operator-only hologram command for players and supplies its tab completion. onCommand
 * checks that the sender is an op, that the sender is a player and that the HologramManager
 * singleton is enabled. It then sends the lowercased first argument to one handler per subcommand.
 * Most handlers check the argument count, look the hologram up by the id in args[1], apply the
 * change and send a localized reply. The line-editing handlers then call saveHolograms so the
 * stored set follows each edit. When create is given text, it adds those lines one per scheduler
 * run instead of all at once.
 */
package pers.tany.yukinoaapi.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import pers.tany.yukinoaapi.Main;
import pers.tany.yukinoaapi.config.LanguageManager;
import pers.tany.yukinoaapi.hologram.HologramManager;
import pers.tany.yukinoaapi.hologram.HologramStyle;
import pers.tany.yukinoaapi.hologram.IHologram;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;

/**
 * 全息文字命令执行器
 * <p>
 * 支持的子命令：
 * <ul>
 *   <li>create - 创建全息</li>
 *   <li>delete - 删除全息</li>
 *   <li>addline - 添加一行</li>
 *   <li>setline - 修改某一行</li>
 *   <li>removeline - 删除某一行</li>
 *   <li>insertline - 在指定位置插入一行</li>
 *   <li>clear - 清空所有行</li>
 *   <li>list - 列出所有全息</li>
 *   <li>info - 查看全息详情</li>
 *   <li>teleport - 传送到全息位置</li>
 *   <li>reload - 重新加载全息</li>
 * </ul>
 */
public class HologramCommands implements CommandExecutor, TabCompleter {

    /**
     * Always returns true, so the server never prints the command's usage text; every error is
     * reported through a localized message instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every reply text is looked up by key from this manager, so adding a message means adding
        // a key to the language data as well.
        LanguageManager lang = ((Main) Main.plugin).getLanguageManager();

        // The permission check comes before the player check, so a sender who is not an op gets
        // no-permission even when it is not a player.
        if (!sender.isOp()) {
            sender.sendMessage(lang.getMessage("common.no-permission"));
            return true;
        }

        // The handlers below need a Player, for the eye location in create and the target in
        // teleport, so other senders stop here.
        if (!(sender instanceof Player)) {
            sender.sendMessage(lang.getMessage("common.player-only"));
            return true;
        }

        Player player = (Player) sender;

        // When the manager is disabled, the message key depends on whether the server is Folia, so
        // the reply names a different cause for each case.
        if (!HologramManager.getInstance().isEnabled()) {
            player.sendMessage(lang.getMessage(IScheduler.isFolia() ? "hologram.disabled-folia" : "hologram.disabled-no-hd"));
            return true;
        }

        // A bare command with no arguments shows the help text.
        if (args.length == 0) {
            sendHelp(player, lang);
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, so "Create" and "CREATE" both reach
        // handleCreate; ids in args[1] keep their case.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "create":
                handleCreate(player, args, lang);
                break;
            case "delete":
                handleDelete(player, args, lang);
                break;
            case "addline":
                handleAddLine(player, args, lang);
                break;
            case "setline":
                handleSetLine(player, args, lang);
                break;
            case "removeline":
                handleRemoveLine(player, args, lang);
                break;
            case "insertline":
                handleInsertLine(player, args, lang);
                break;
            case "clear":
                handleClear(player, args, lang);
                break;
            case "list":
                handleList(player, args, lang);
                break;
            case "info":
                handleInfo(player, args, lang);
                break;
            // "tp" is accepted here as an alias of teleport, but onTabComplete offers only
            // "teleport".
            case "teleport":
            case "tp":
                handleTeleport(player, args, lang);
                break;
            case "reload":
                handleReload(player, lang);
                break;
            // Any unknown subcommand falls back to the help text rather than an error.
            default:
                sendHelp(player, lang);
                break;
        }

        return true;
    }

    /**
     * Creates the hologram at the player's eye position, tagged with source "command" so
     * handleList files it in the command section. Any text after the id becomes its initial lines.
     */
    private void handleCreate(Player player, String[] args, LanguageManager lang) {
        if (args.length < 2) {
            player.sendMessage(lang.getMessage("hologram.usage-create"));
            return;
        }

        String id = args[1];
        // The duplicate check runs first, so an existing hologram with this id is never replaced.
        if (HologramManager.getInstance().getHologram(id) != null) {
            player.sendMessage(lang.getMessage("hologram.already-exists", id));
            return;
        }

        IHologram hologram = HologramManager.getInstance().createHologram(id, player.getEyeLocation(), null, "command");

        // A null result is reported with the disabled-no-hd message, the same key onCommand uses
        // for a disabled manager.
        if (hologram == null) {
            player.sendMessage(lang.getMessage("hologram.disabled-no-hd"));
            return;
        }

        if (args.length > 2) {
            // The arguments are joined back with spaces, so the player can type line text that
            // contains spaces.
            String fullText = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
            // The regex escape is needed because a bare "|" in split means alternation. For
            // example, "a | b | | c" gives ["a ", " b ", " ", " c"]; after trimming and dropping
            // blanks, three lines remain: a, b and c.
            String[] lines = fullText.split("\\|");
            List<String> validLines = new ArrayList<>();
            for (String line : lines) {
                String trimmedLine = line.trim();
                if (!trimmedLine.isEmpty()) {
                    validLines.add(trimmedLine);
                }
            }

            // Text made only of separators or spaces, such as "| |", leaves no lines; the hologram
            // is then shown empty, as if no text had been given.
            if (validLines.isEmpty()) {
                hologram.show();
                player.sendMessage(lang.getMessage("hologram.created", id));
                return;
            }

            // The lines are added by a repeating task, first run at once and then every 5 ticks,
            // one line per run. For three lines, appends happen at ticks 0, 5 and 10, and the save
            // and the reply come on the run at tick 15.
            new BukkitRunnable() {
                // This run counter lives in the anonymous task, so each create command keeps its
                // own position in validLines.
                private int currentIndex = 0;

                @Override
                public void run() {
                    // The hologram may be deleted while the task is still adding lines; the task
                    // then stops without saving or replying.
                    if (hologram.isDeleted()) {
                        cancel();
                        return;
                    }

                    // Saving only after the last line means the stored data is written once, with
                    // all lines, rather than after each append.
                    if (currentIndex >= validLines.size()) {
                        HologramManager.getInstance().saveHolograms();
                        player.sendMessage(lang.getMessage("hologram.created-with-lines", id, validLines.size()));
                        cancel();
                        return;
                    }

                    hologram.appendLine(validLines.get(currentIndex));
                    currentIndex++;
                }
            }.runTaskTimer(Main.plugin, 0L, 5L);
        } else {
            // Without text, the hologram is shown at once and nothing is saved here.
            hologram.show();
            player.sendMessage(lang.getMessage("hologram.created", id));
        }
    }

    private void handleDelete(Player player, String[] args, LanguageManager lang) {
        if (args.length < 2) {
            player.sendMessage(lang.getMessage("hologram.usage-delete"));
            return;
        }
        String id = args[1];
        // The lookup happens before deleteHologram so an unknown id gets the not-found reply.
        IHologram hologram = HologramManager.getInstance().getHologram(id);
        if (hologram == null) {
            player.sendMessage(lang.getMessage("hologram.not-found", id));
            return;
        }
        HologramManager.getInstance().deleteHologram(id);
        player.sendMessage(lang.getMessage("hologram.deleted", id));
    }

    /**
     * Needs at least an id and one word of text; the reply echoes the joined text.
     */
    private void handleAddLine(Player player, String[] args, LanguageManager lang) {
        if (args.length < 3) {
            player.sendMessage(lang.getMessage("hologram.usage-addline"));
            return;
        }
        String id = args[1];
        IHologram hologram = HologramManager.getInstance().getHologram(id);
        if (hologram == null) {
            player.sendMessage(lang.getMessage("hologram.not-found", id));
            return;
        }
        // Joins every argument after the id, so "addline board Hello world" adds the single line
        // "Hello world".
        String text = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        hologram.appendLine(text);
        HologramManager.getInstance().saveHolograms();
        player.sendMessage(lang.getMessage("hologram.line-added", (Object) id, text));
    }

    /**
     * Needs an id, an index and at least one word of text.
     */
    private void handleSetLine(Player player, String[] args, LanguageManager lang) {
        if (args.length < 4) {
            player.sendMessage(lang.getMessage("hologram.usage-setline"));
            return;
        }
        String id = args[1];
        IHologram hologram = HologramManager.getInstance().getHologram(id);
        if (hologram == null) {
            player.sendMessage(lang.getMessage("hologram.not-found", id));
            return;
        }
        try {
            // The index is passed to setLine just as it was typed, with no range check here. Only
            // a non-numeric index is caught, and it gets the invalid-number reply.
            int index = Integer.parseInt(args[2]);
            String text = String.join(" ", Arrays.copyOfRange(args, 3, args.length));
            hologram.setLine(index, text);
            HologramManager.getInstance().saveHolograms();
            player.sendMessage(lang.getMessage("hologram.line-set", id, String.valueOf(index), text));
        } catch (NumberFormatException e) {
            player.sendMessage(lang.getMessage("hologram.invalid-number"));
        }
    }

    /**
     * Only a NumberFormatException from parsing the index is handled here, and nothing is saved in
     * that case.
     */
    private void handleRemoveLine(Player player, String[] args, LanguageManager lang) {
        if (args.length < 3) {
            player.sendMessage(lang.getMessage("hologram.usage-removeline"));
            return;
        }
        String id = args[1];
        IHologram hologram = HologramManager.getInstance().getHologram(id);
        if (hologram == null) {
            player.sendMessage(lang.getMessage("hologram.not-found", id));
            return;
        }
        try {
            int index = Integer.parseInt(args[2]);
            hologram.removeLine(index);
            HologramManager.getInstance().saveHolograms();
            player.sendMessage(lang.getMessage("hologram.line-removed", id, index));
        } catch (NumberFormatException e) {
            player.sendMessage(lang.getMessage("hologram.invalid-number"));
        }
    }

    /**
     * The index is parsed and passed on as in handleSetLine. The text starts at args[3], so
     * "insertline board 1 New line" inserts "New line".
     */
    private void handleInsertLine(Player player, String[] args, LanguageManager lang) {
        if (args.length < 4) {
            player.sendMessage(lang.getMessage("hologram.usage-insertline"));
            return;
        }
        String id = args[1];
        IHologram hologram = HologramManager.getInstance().getHologram(id);
        if (hologram == null) {
            player.sendMessage(lang.getMessage("hologram.not-found", id));
            return;
        }
        try {
            int index = Integer.parseInt(args[2]);
            String text = String.join(" ", Arrays.copyOfRange(args, 3, args.length));
            hologram.insertLine(index, text);
            HologramManager.getInstance().saveHolograms();
            player.sendMessage(lang.getMessage("hologram.line-inserted", id, String.valueOf(index), text));
        } catch (NumberFormatException e) {
            player.sendMessage(lang.getMessage("hologram.invalid-number"));
        }
    }

    /**
     * Removes every line but keeps the hologram and its id, then saves.
     */
    private void handleClear(Player player, String[] args, LanguageManager lang) {
        if (args.length < 2) {
            player.sendMessage(lang.getMessage("hologram.usage-clear"));
            return;
        }
        String id = args[1];
        IHologram hologram = HologramManager.getInstance().getHologram(id);
        if (hologram == null) {
            player.sendMessage(lang.getMessage("hologram.not-found", id));
            return;
        }
        hologram.clearLines();
        HologramManager.getInstance().saveHolograms();
        player.sendMessage(lang.getMessage("hologram.cleared", id));
    }

    /**
     * Lists holograms grouped by source. The optional filter in args[1] is lowercased and may be
     * "all", "command", "plugin" or "unknown".
     */
    private void handleList(Player player, String[] args, LanguageManager lang) {
        String filter = "all"; // 默认显示全部
        if (args.length >= 2) {
            filter = args[1].toLowerCase();
        }
        player.sendMessage(lang.getMessage("hologram.list-title"));

        Collection<IHologram> allHolograms = HologramManager.getInstance().getAllHolograms();
        if (allHolograms.isEmpty()) {
            player.sendMessage(lang.getMessage("hologram.list-empty"));
            return;
        }

        // 按来源分类
        List<IHologram> commandHolograms = new ArrayList<>();
        // Every hologram is sorted into a group before the filter is applied, so the totals at the
        // end always count all holograms whatever the filter.
        List<IHologram> pluginHolograms = new ArrayList<>();
        List<IHologram> unknownHolograms = new ArrayList<>();

        // Any source other than "command" or "plugin", including null, lands in the unknown group.
        for (IHologram hologram : allHolograms) {
            String source = hologram.getSource();
            if ("command".equals(source)) {
                commandHolograms.add(hologram);
            } else if ("plugin".equals(source)) {
                pluginHolograms.add(hologram);
            } else {
                unknownHolograms.add(hologram);
            }
        }

        // 根据筛选条件决定显示哪些类别
        boolean showCommand = "all".equals(filter) || "command".equals(filter);
        // An unrecognized filter such as "foo" sets all three flags to false, so no section is
        // printed and only the filter-empty line and the totals follow.
        boolean showPlugin = "all".equals(filter) || "plugin".equals(filter);
        boolean showUnknown = "all".equals(filter) || "unknown".equals(filter);

        // 显示命令注册的全息
        if (showCommand && !commandHolograms.isEmpty()) {
            player.sendMessage(lang.getMessage("hologram.list-section-command", String.valueOf(commandHolograms.size())));
            for (IHologram hologram : commandHolograms) {
                sendListEntry(player, hologram, lang);
            }
        }

        // 显示插件注册的全息
        if (showPlugin && !pluginHolograms.isEmpty()) {
            player.sendMessage(lang.getMessage("hologram.list-section-plugin", String.valueOf(pluginHolograms.size())));
            for (IHologram hologram : pluginHolograms) {
                sendListEntry(player, hologram, lang);
            }
        }

        // 显示未知来源的全息
        if (showUnknown && !unknownHolograms.isEmpty()) {
            player.sendMessage(lang.getMessage("hologram.list-section-unknown", String.valueOf(unknownHolograms.size())));
            for (IHologram hologram : unknownHolograms) {
                sendListEntry(player, hologram, lang);
            }
        }

        // 如果没有显示任何内容
        boolean hasResults = (showCommand && !commandHolograms.isEmpty()) || 
                            (showPlugin && !pluginHolograms.isEmpty()) || 
                            (showUnknown && !unknownHolograms.isEmpty());
        // This is reached when the filter matched nothing, and it echoes the filter string the
        // player typed.
        if (!hasResults) {
            player.sendMessage(lang.getMessage("hologram.list-filter-empty", filter));
        }

        // 显示统计
        player.sendMessage(lang.getMessage("hologram.list-total", 
            String.valueOf(allHolograms.size()),
            String.valueOf(commandHolograms.size()),
            String.valueOf(pluginHolograms.size()),
            String.valueOf(unknownHolograms.size())));
    }

    /**
     * 发送单个全息条目信息
     */
    private void sendListEntry(Player player, IHologram hologram, LanguageManager lang) {
        // The "§" codes are Minecraft color codes: green check when the hologram is shown, red
        // cross when it is not.
        String status = hologram.isShown() ? "§a✔" : "§c✘";
        // The entity-missing marker is appended after the localized entry, so it stays in this
        // fixed text rather than coming from the language file.
        String valid = hologram.isValid() ? "" : " §c[实体丢失]";
        player.sendMessage(lang.getMessage("hologram.list-entry",
            hologram.getId(),
            String.valueOf(hologram.size()),
            status) + valid);
    }

    /**
     * Prints the location as block coordinates, then line count, source, validity, style and, if
     * any, each line with its index.
     */
    private void handleInfo(Player player, String[] args, LanguageManager lang) {
        if (args.length < 2) {
            player.sendMessage(lang.getMessage("hologram.usage-info"));
            return;
        }
        String id = args[1];
        IHologram hologram = HologramManager.getInstance().getHologram(id);
        if (hologram == null) {
            player.sendMessage(lang.getMessage("hologram.not-found", id));
            return;
        }
        player.sendMessage(lang.getMessage("hologram.info-title", id));
        player.sendMessage(lang.getMessage("hologram.info-location",
            hologram.getLocation().getWorld().getName(),
            String.valueOf(hologram.getLocation().getBlockX()),
            String.valueOf(hologram.getLocation().getBlockY()),
            String.valueOf(hologram.getLocation().getBlockZ())));
        player.sendMessage(lang.getMessage("hologram.info-lines", String.valueOf(hologram.size())));
        player.sendMessage(lang.getMessage("hologram.info-source", hologram.getSource()));
        player.sendMessage(lang.getMessage("hologram.info-valid", hologram.isValid() ? "§a有效" : "§c实体丢失"));
        HologramStyle style = hologram.getStyle();
        // Only the "fixed" billboard mode shows the yaw, for example "fixed 90°". Other modes show
        // just the mode name.
        String billboard = HologramStyle.BILLBOARD_FIXED.equals(style.getBillboard())
            ? style.getBillboard() + " " + formatNumber(style.getYaw()) + "°"
            : style.getBillboard();
        player.sendMessage(lang.getMessage("hologram.info-style",
            formatNumber(style.getScale()),
            billboard,
            style.getBackground(),
            lang.getMessage(style.isShadow() ? "hologram.info-yes" : "hologram.info-no")));
        // The content header and lines are skipped for an empty hologram. Indices are printed from
        // 0, in getLines order.
        if (hologram.size() > 0) {
            player.sendMessage(lang.getMessage("hologram.info-content"));
            List<String> lines = hologram.getLines();
            for (int i = 0; i < lines.size(); i++) {
                player.sendMessage(lang.getMessage("hologram.info-line", i, lines.get(i)));
            }
        }
    }

    private void handleTeleport(Player player, String[] args, LanguageManager lang) {
        if (args.length < 2) {
            player.sendMessage(lang.getMessage("hologram.usage-teleport"));
            return;
        }
        String id = args[1];
        IHologram hologram = HologramManager.getInstance().getHologram(id);
        if (hologram == null) {
            player.sendMessage(lang.getMessage("hologram.not-found", id));
            return;
        }
        // Teleports to the hologram's stored location, which handleCreate set from the player's
        // eye location.
        player.teleport(hologram.getLocation());
        player.sendMessage(lang.getMessage("hologram.teleported", id));
    }

    /**
     * Any exception from reload is caught and turned into the reload-fail message. The exception
     * itself is not logged here.
     */
    private void handleReload(Player player, LanguageManager lang) {
        try {
            HologramManager.getInstance().reload();
            player.sendMessage(lang.getMessage("hologram.reload-success"));
        } catch (Exception e) {
            player.sendMessage(lang.getMessage("hologram.reload-fail"));
        }
    }

    /**
     * Sends one localized help line per subcommand, plus the aliases line.
     */
    private void sendHelp(Player player, LanguageManager lang) {
        player.sendMessage(lang.getMessage("hologram.help-title"));
        player.sendMessage(lang.getMessage("hologram.help-aliases"));
        player.sendMessage(lang.getMessage("hologram.help-create"));
        player.sendMessage(lang.getMessage("hologram.help-delete"));
        player.sendMessage(lang.getMessage("hologram.help-addline"));
        player.sendMessage(lang.getMessage("hologram.help-setline"));
        player.sendMessage(lang.getMessage("hologram.help-removeline"));
        player.sendMessage(lang.getMessage("hologram.help-insertline"));
        player.sendMessage(lang.getMessage("hologram.help-clear"));
        player.sendMessage(lang.getMessage("hologram.help-list"));
        player.sendMessage(lang.getMessage("hologram.help-info"));
        player.sendMessage(lang.getMessage("hologram.help-teleport"));
        player.sendMessage(lang.getMessage("hologram.help-reload"));
    }

    /**
     * Applies the same op and enabled checks as onCommand, so a sender who cannot run the command
     * gets no suggestions.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        if (!sender.isOp()) return completions;
        if (!HologramManager.getInstance().isEnabled()) return completions;

        if (args.length == 1) {
            List<String> subs = Arrays.asList("create", "delete", "addline", "setline",
                    "removeline", "insertline", "clear", "list", "info", "teleport", "reload");
            // Matches the subcommand by prefix, lowercased, so "De" suggests "delete".
            return subs.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        } else if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // The list filter values are completed here; they are the values that handleList
            // recognizes.
            if ("list".equals(sub)) {
                List<String> filters = Arrays.asList("all", "command", "plugin", "unknown");
                return filters.stream()
                        .filter(f -> f.startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            } else if (!"create".equals(sub)) {
                // Every second argument other than for create or list suggests existing hologram
                // ids, matched by prefix without regard to case. Create gets nothing, since it
                // needs a new id.
                return HologramManager.getInstance().getAllHolograms().stream()
                        .map(IHologram::getId)
                        .filter(id -> id.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
        }
        // Three or more arguments, including text and index positions, get no suggestions.
        return completions;
    }

    /**
     * Formats numbers for the info style line: whole values drop the decimal, so 1.0 becomes "1",
     * and others are rounded to two places, so 0.756 becomes "0.76".
     */
    private static String formatNumber(double v) {
        // Math.rint equals the value only when it is whole; the long cast then removes the ".0"
        // that String.valueOf(double) would print.
        if (v == Math.rint(v)) return String.valueOf((long) v);
        return String.valueOf(Math.round(v * 100.0) / 100.0);
    }
}
