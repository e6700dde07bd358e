/*
 * Static player helpers for a Bukkit plugin: experience arithmetic, item delivery that drops
 * overflow on the ground, chunk teleporting with a Folia-aware path, lookups of players by name or
 * UUID, command dispatch with optional temporary OP, and kicking or pre-login denial with
 * multi-line colored reasons. useCommand works with TempOpLedger: it records a player before
 * granting OP and removes the record after revoking it, so a grant left behind by an interrupted
 * run can be undone on the next init. The lookups that cover offline players reuse
 * getOfflinePlayers, which skips online and nameless entries.
 */
package pers.tany.yukinoaapi.interfacepart.player;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.inventory.ItemStack;

import pers.tany.yukinoaapi.Main;
import pers.tany.yukinoaapi.interfacepart.builder.IItemBuilder;
import pers.tany.yukinoaapi.interfacepart.item.IItem;
import pers.tany.yukinoaapi.interfacepart.other.IString;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;

public interface IPlayer {

    /**
     * 给予指定经验(整数)
     *
     * @param player player
     * @param exp    exp
     */
    static void giveExp(Player player, int exp) {
        int level = player.getLevel();
        int toNextLevel = getUpgradeExp(level);
        // Turns the progress fraction back into points and adds the gain; e.g. level 5 at 0.5
        // progress gives toNextLevel 17 and levelExp 8 + exp.
        int levelExp = (int) (player.getExp() * toNextLevel) + exp;

        // Carries overflow into whole levels: giving 20 in that example gives 28, which is at
        // least 17, so the result is level 6 with 11 points toward its 19-point bar.
        while (levelExp >= toNextLevel) {
            levelExp -= toNextLevel;
            level++;
            toNextLevel = getUpgradeExp(level);
        }

        // A negative gain borrows from lower levels, adding back each lower level's bar size;
        // dropping below level 0 clamps to level 0 with no points.
        while (levelExp < 0) {
            level--;
            levelExp += toNextLevel = getUpgradeExp(level);
            if (level < 0) {
                levelExp = 0;
                level = 0;
            }
        }

        player.setLevel(level);
        // Progress is stored as a fraction of the current level's bar.
        player.setExp((float) levelExp / toNextLevel);
        // The total is the points needed to reach the level plus the leftover, added in long and
        // capped at Integer.MAX_VALUE.
        player.setTotalExperience((int) Math.min(getTotalExp(level) + (long) levelExp, Integer.MAX_VALUE));
    }

    /**
     * Points needed to go from this level to the next, in three linear bands: 7 at level 0, 37 at
     * 15, 42 at 16 (5*16-38) and 112 at 30 (9*30-158).
     */
    static int getUpgradeExp(int level) {
        return level < 16 ? 2 * level + 7 : level < 30 ? 5 * level - 38 : 9 * level - 158;
    }

    static int getTotalExp(int level) {
        // Total points to reach a level from zero, one quadratic per band; e.g. level 5 gives 5*11
        // = 55, which equals 7+9+11+13+15. The band edges are 17 and 31 rather than 16 and 30
        // because the total for level n sums the bars only up to n-1; level 17 gives 394 either
        // way.
        return (int) (level < 17 ? level * (level + 6) : level < 31 ? level * (2.5d * level - 40.5) + 360 : level * (4.5d * level - 162.5) + 2220);
    }

    /**
     * 给予玩家指定物品，背包放不下的部分掉落在玩家脚下
     *
     * @param player    player
     * @param itemStack itemStack
     */
    static void giveItem(Player player, ItemStack itemStack) {
        // Stacks that IItem.isEmpty accepts are skipped; addItem returns the stacks that did not
        // fit, and each of those is dropped at the player's feet.
        if (!IItem.isEmpty(itemStack)) {
            for (ItemStack i : player.getInventory().addItem(itemStack).values())
                player.getWorld().dropItemNaturally(player.getLocation(), i);
        }
    }

    static void giveItem(Player player, IItemBuilder itemBuilder) {
        giveItem(player, itemBuilder.getItemStack());
    }

    /**
     * 给予玩家指定物品
     *
     * @param player       player
     * @param itemBuilders itemBuilders
     */
    static void giveItem(Player player, IItemBuilder... itemBuilders) {
        for (IItemBuilder i : itemBuilders) giveItem(player, i.getItemStack());
    }

    /**
     * 给予玩家指定物品
     *
     * @param player     player
     * @param itemStacks itemStacks
     */
    static void giveItem(Player player, ItemStack... itemStacks) {
        for (ItemStack itemStack : itemStacks) if (!IItem.isEmpty(itemStack)) giveItem(player, itemStack);
    }

    /**
     * 传送玩家到目标区块
     *
     * @param player 玩家对象
     * @param world  世界对象
     * @param chunk  区块对象
     */
    static void telePortChunk(Player player, World world, Chunk chunk) {
        Location location = player.getLocation();
        location.setWorld(world);
        // Block coordinates of the chunk's corner: chunk (3, -2) gives x 48 and z -32, while yaw
        // and pitch stay as in the player's current location.
        double x = chunk.getX() * 16;
        double z = chunk.getZ() * 16;
        location.setX(x);
        location.setZ(z);

        // On Folia, the height lookup and the teleport run in a task scheduled at the target
        // location; otherwise both run on the caller's thread, with Y set to the highest block in
        // that column.
        if (IScheduler.isFolia()) {
            IScheduler.runAtLocation(Main.plugin, location, () -> {
                location.setY(world.getHighestBlockAt(location).getY());
                IScheduler.teleport(player, location);
            });
        } else {
            location.setY(world.getHighestBlockAt(location).getY());
            player.teleport(location);
        }
    }

    static HashSet<OfflinePlayer> getOfflinePlayers() {
        HashSet<OfflinePlayer> offlinePlayers = new HashSet<>();
        // Skips online players. requireNonNull throws for a null name and the catch drops that
        // entry, so every returned player has a name.
        for (OfflinePlayer offlinePlayer : Bukkit.getOfflinePlayers()) {
            try {
                Objects.requireNonNull(offlinePlayer.getName());
                if (offlinePlayer.isOnline()) continue;
                offlinePlayers.add(offlinePlayer);
            } catch (Exception ignored) {
            }
        }
        return offlinePlayers;
    }

    /**
     * 检查玩家是否存在(在线或离线)
     *
     * @param mark 玩家名/uuid
     * @return 结果
     */
    static boolean hasPlayer(String mark) {
        // Matches are tried in this order: exact, case-sensitive names, online before offline,
        // then mark parsed as a UUID.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().equals(mark)) return true;
        }

        for (OfflinePlayer offlinePlayer : getOfflinePlayers()) {
            if (offlinePlayer.getName().equals(mark)) return true;
        }

        try {
            UUID uuid = UUID.fromString(mark);
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.getUniqueId().equals(uuid)) return true;
            }

            for (OfflinePlayer offlinePlayer : getOfflinePlayers()) {
                if (offlinePlayer.getUniqueId().equals(uuid)) return true;
            }
        } catch (IllegalArgumentException e) {
            // A mark that is neither a known name nor a valid UUID string ends here with false.
            return false;
        }

        return false;
    }

    /**
     * 检查玩家在线状态
     *
     * @param mark 玩家名/uuid
     * @return 结果
     */
    static boolean hasOnlinePlayer(String mark) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().equals(mark)) return true;
        }

        try {
            UUID uuid = UUID.fromString(mark);
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.getUniqueId().equals(uuid)) return true;
            }
        } catch (IllegalArgumentException e) {
            return false;
        }

        return false;
    }

    /**
     * 检查玩家离线状态
     *
     * @param mark 玩家名/uuid
     * @return 结果
     */
    static boolean hasOfflinePlayer(String mark) {
        for (OfflinePlayer offlinePlayer : getOfflinePlayers()) {
            if (offlinePlayer.getName().equals(mark)) return true;
        }

        try {
            UUID uuid = UUID.fromString(mark);
            for (OfflinePlayer offlinePlayer : getOfflinePlayers()) {
                if (offlinePlayer.getUniqueId().equals(uuid)) return true;
            }
        } catch (IllegalArgumentException e) {
            return false;
        }

        return false;
    }

    /**
     * 使玩家执行指定命令
     *
     * @param player  player
     * @param command command
     * @return result
     */
    static boolean useCommand(Player player, String command) {
        return useCommand(player, command, false);
    }

    /**
     * 使玩家执行指定命令
     *
     * @param player  player
     * @param command command
     * @param op      op
     * @return result
     */
    static boolean useCommand(Player player, String command, boolean op) {
        // If the player already has OP, the command just runs, so their OP is never revoked
        // afterwards.
        if (op) {
            if (player.isOp()) {
                return Bukkit.dispatchCommand(player, command);
            } else {
                // 记录临时OP，以便命令中断后在下次启动时撤销
                TempOpLedger.add(player.getUniqueId());
                // The ledger entry is written before OP is granted, and the finally block revokes
                // OP and only then clears the entry, so even a command that throws leaves the
                // player without OP.
                player.setOp(true);
                try {
                    return Bukkit.dispatchCommand(player, command);
                } finally {
                    player.setOp(false);
                    TempOpLedger.remove(player.getUniqueId());
                }
            }
        } else {
            return Bukkit.dispatchCommand(player, command);
        }
    }

    /**
     * 踢出玩家
     *
     * @param player      玩家
     * @param kickMessage 踢出原因
     */
    static void kickPlayer(Player player, String... kickMessage) {
        // Each line is colored and the lines are joined with newlines, with no trailing newline;
        // an empty array gives an empty reason.
        String message = "";
        for (int i = 0; i < kickMessage.length; i++) {
            message = message + IString.color(kickMessage[i]);
            if (i < kickMessage.length - 1) message = message + "\n";
        }
        player.kickPlayer(message);
    }

    /**
     * 踢出玩家
     *
     * @param player      玩家
     * @param kickMessage 踢出原因
     */
    static void kickPlayer(Player player, List<String> kickMessage) {
        String message = "";
        for (int i = 0; i < kickMessage.size(); i++) {
            message = message + IString.color(kickMessage.get(i));
            if (i < kickMessage.size() - 1) message = message + "\n";
        }
        player.kickPlayer(message);
    }

    /**
     * 拒绝玩家登录
     *
     * @param evt         AsyncPlayerPreLoginEvent
     * @param kickMessage 踢出原因
     */
    static void kickPlayer(AsyncPlayerPreLoginEvent evt, String... kickMessage) {
        // Refuses the connection during pre-login by setting KICK_OTHER and the joined reason on
        // the event, so the player never joins.
        evt.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_OTHER);
        String message = "";
        for (int i = 0; i < kickMessage.length; i++) {
            message = message + IString.color(kickMessage[i]);
            if (i < kickMessage.length - 1) message = message + "\n";
        }
        evt.setKickMessage(message);
    }

    /**
     * 拒绝玩家登录
     *
     * @param evt         AsyncPlayerPreLoginEvent
     * @param kickMessage 踢出原因
     */
    static void kickPlayer(AsyncPlayerPreLoginEvent evt, List<String> kickMessage) {
        evt.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_OTHER);
        String message = "";
        for (int i = 0; i < kickMessage.size(); i++) {
            message = message + IString.color(kickMessage.get(i));
            if (i < kickMessage.size() - 1) message = message + "\n";
        }
        evt.setKickMessage(message);
    }
}
