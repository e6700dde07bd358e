/*
 * Sends action-bar text to players, choosing a path by server version. Below 8 it falls back to
 * plain chat, from 9 it uses the Spigot chat API, and at 8 it builds the chat packet by reflection
 * from handles cached in NMSUtil. sendActionBar repeats the send once per second on an async timer
 * for the requested number of seconds, while sendActionBarOnce sends it a single time. Both send a
 * chat message instead if the action-bar send throws.
 */
package pers.tany.yukinoaapi.interfacepart.player;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

import pers.tany.yukinoaapi.Main;
import pers.tany.yukinoaapi.interfacepart.other.IString;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;
import pers.tany.yukinoaapi.util.NMSUtil;

public interface IMessage {

    /**
     * 给指定玩家发送指定的actionbar
     *
     * @param player  指定玩家
     * @param message 指定actionbar
     * @param time    持续发送时长(单位：秒)
     */
    static void sendActionBar(Player player, String message, int time) {
        if (player == null || !player.isOnline()) return;
        if (message == null || message.isEmpty()) return;
        // A zero or negative duration still sends once: time becomes 1, so the timer stops after
        // its first run.
        if (time <= 0) time = 1;

        final String coloredMessage = IString.color(message);
        final int finalTime = time;

        if (!NMSUtil.isVersionAtLeast(8)) {
            player.sendMessage(coloredMessage);
            return;
        }

        // One-element array so the lambda can count sends, since a local int captured by a lambda
        // must be effectively final.
        final int[] sent = {0};

        IScheduler.runAsyncTimer(Main.plugin, task -> {
            // The player may log out between runs; cancelling here stops the timer from touching
            // an offline player.
            if (!player.isOnline()) {
                task.cancel();
                return;
            }

            try {
                if (NMSUtil.isVersionAtLeast(9)) {
                    sendActionBarSpigot(player, coloredMessage);
                } else {
                    sendActionBarNMS(player, coloredMessage);
                }
            } catch (Exception e) {
                // On failure the text goes to chat once and the timer stops, so a failing path is
                // not retried every second.
                player.sendMessage(coloredMessage);
                task.cancel();
                return;
            }

            // The task runs at delay 0 and then every 20 ticks, so time 3 sends at ticks 0, 20 and
            // 40 and cancels after the third send.
            if (++sent[0] >= finalTime) {
                task.cancel();
            }
        }, 0L, 20L);
    }

    /**
     * 给指定玩家发送一次actionbar
     *
     * @param player  指定玩家
     * @param message 指定actionbar
     */
    static void sendActionBarOnce(Player player, String message) {
        if (player == null || !player.isOnline()) return;
        if (message == null || message.isEmpty()) return;

        String coloredMessage = IString.color(message);
        if (!NMSUtil.isVersionAtLeast(8)) {
            player.sendMessage(coloredMessage);
            return;
        }

        try {
            if (NMSUtil.isVersionAtLeast(9)) {
                sendActionBarSpigot(player, coloredMessage);
            } else {
                sendActionBarNMS(player, coloredMessage);
            }
        } catch (Exception e) {
            player.sendMessage(coloredMessage);
        }
    }

    static void sendActionBarSpigot(Player player, String message) {
        player.spigot().sendMessage(
                ChatMessageType.ACTION_BAR,
                new TextComponent(message)
        );
    }

    static void sendActionBarNMS(Player player, String message) throws Exception {
        Field playerConnection = NMSUtil.playerConnection;
        Class<?> packetPlayOutChat = NMSUtil.packetPlayOutChat;
        Method send = NMSUtil.send;
        Method getHandle_Player = NMSUtil.getHandle_Player;
        Class<?> iChatBaseComponent = NMSUtil.iChatBaseComponent;
        Class<?> chatComponentText = NMSUtil.chatComponentText;

        Object chatComponent = chatComponentText.getConstructor(String.class).newInstance(message);
        // A missing constructor or class throws here, and both callers catch that and send the
        // text as chat.
        Object packet = packetPlayOutChat.getConstructor(iChatBaseComponent, byte.class).newInstance(chatComponent, (byte) 2);

        // Gets the server-side handle of the player, reads its connection field, and sends the
        // packet through that connection.
        Object handle = getHandle_Player.invoke(player);
        Object connection = playerConnection.get(handle);
        send.invoke(connection, packet);
    }
}
