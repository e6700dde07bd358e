/*
 * Asks one player for a chat reply and returns it through two futures: one holds the text and one
 * holds the reason the ask ended. AskMessage listens for the player's next chat line, for quits
 * and for commands. Its close completes both futures and unregisters it, and only the first close
 * counts because completing a finished future has no effect. An optional per-entity timer ends the
 * ask after the given seconds. Callers block on getAnswer or getReason until a close happens, and
 * the setters change the listener's flags while it runs.
 */
package pers.tany.yukinoaapi.realizationpart.player;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import pers.tany.yukinoaapi.Main;
import pers.tany.yukinoaapi.interfacepart.player.IAsk;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;

/**
 * 询问玩家指定的消息，询问过程中，该消息会以<font color="red">异步</font>的方式被取消！
 *
 * <br>EN:</br>
 * The message specified by the ask player, and the message will be <font color="red">asynchronously</font> canceled during the asking process!
 */
public class Ask implements IAsk {
    private final Player player;
    /**
     * Completed with the chat text, or with null for every other way the ask ends.
     */
    private final CompletableFuture<String> future = new CompletableFuture<>();
    /**
     * Completed in the same close call as the answer, with the matching Reason.
     */
    private final CompletableFuture<Reason> futureReason = new CompletableFuture<>();
    private final AskMessage askMessage;

    /**
     * 构造器，开始询问
     *
     * <br>EN:</br>
     * Constructor
     * @param player 询问的玩家，不可为 null。
     *               The player to ask, must not be null.
     */
    public Ask(Player player) {
        this.player = player;
        // Passing 0 starts no timeout; AskMessage registers itself in its constructor.
        askMessage = new AskMessage(player, future, futureReason, 0);
    }

    /**
     * 构造器，开始询问
     *
     * <br>EN:</br>
     * Constructor
     * @param player 询问的玩家，不可为 null。
     *               The player to ask, must not be null.
     * @param second 过多少秒不回答就自动取消，若值小于 1 则不自动取消。
     *               If the value is less than 1, there is no auto cancellation.
     */
    public Ask(Player player, int second) {
        this.player = player;
        // A second count above zero also starts the timeout timer inside AskMessage.
        askMessage = new AskMessage(player, future, futureReason, second);
        Bukkit.getPluginManager().registerEvents(askMessage, Main.plugin);
    }

    /**
     * 获取玩家的回答，若玩家没结束回答，则该方法会堵塞当前线程。
     *
     * <br>EN:</br>
     * Get the player's answer. If the player does not finish answering, this method will block the current thread.
     * @return 回答，若玩家提前退出则返回 null。
     *         The answer, and returns null if the player exits in advance.
     */
    @Override
    public @Nullable String getAnswer() {
        try {
            // Blocks until close. An interrupt or failure is printed and becomes null, the same
            // value a timeout, quit or manual close gives.
            return future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * <font color="red">不建议在主线程上调用该方法！！！</font>
     * 获取对话终止的原因，若玩家没完成结束对话，则该方法会堵塞当前线程。
     *
     * <br>EN:</br>
     * <font color="red">It is not recommended to call this method on the main thread!!!</font>
     * Obtain the reason for the termination of the conversation. If the player does not finish the 
     * conversation, this method will block the current thread.
     * @return 终止原因，若线程被打断则返回 null。
     *         The cause of termination, and returns null if the thread is interrupted.
     */
    @Override
    public @Nullable Reason getReason() {
        try {
            // Completed together with the answer, so once getAnswer returns this call does not
            // wait.
            return futureReason.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取被询问的玩家。
     *
     * <br>EN:</br>
     * Get the player being asked.
     * @return 绑定的玩家。
     *         The player to be asked.
     */
    @Override
    public Player getPlayer(){
        return player;
    }

    /**
     * 设置聊天消息的取消策略。
     *
     * <br>EN:</br>
     * Sets the cancellation strategy for the chat message.
     * @param cancel 是否拦截用户消息。
     *               Whether to intercept the user's message or not.
     * @return 自身对象。
     *         Self object.
     */
    @Override
    public IAsk setCancel(boolean cancel){
        // Read by the chat handler when the answer arrives, so it can be changed at any time
        // before that.
        askMessage.cancel = cancel;
        return this;
    }

    /**
     * 设置禁用指令的策略。
     *
     * <br>EN:</br>
     * Sets the policy for disabling commands.
     * @param banCommand 是否禁用指令输入。
     *                   Whether to disable command input.
     * @return 自身对象。
     *         Self object.
     */
    @Override
    public IAsk setBanCommand(boolean banCommand) {
        // Applies to every command the player sends while the ask is open; commands never end the
        // ask.
        askMessage.banCommand = banCommand;
        return this;
    }

    /**
     * 设置玩家退出时的停止策略。
     *
     * <br>EN:</br>
     * Sets the stopping strategy when the player exits.
     * @param close 玩家退出时是否停止询问。
     *              Whether to stop asking when the player exits.
     * @return 自身对象。
     *         Self object.
     */
    @Override
    public IAsk setQuitClose(boolean close) {
        // With false, a quit leaves both futures pending until the timeout or a close call.
        askMessage.close = close;
        return this;
    }

    /**
     * 主动停止询问。
     *
     * <br>EN:</br>
     * Stop asking actively.
     */
    @Override
    public void close() {
        // Ends the ask with a null answer; has no effect if the ask already ended.
        askMessage.close(null, Reason.manualControl);
    }

    static class AskMessage implements Listener {
        private final CompletableFuture<String> future;
        private final CompletableFuture<Reason> futureReason;
        private final Player player;
        /**
         * All three flags start true, so by default chat is intercepted, commands are blocked and
         * a quit ends the ask.
         */
        private boolean cancel = true, close = true, banCommand = true;

        private AskMessage(Player player, CompletableFuture<String> future,
                           CompletableFuture<Reason> futureReason, int second){
            this.player = player;
            this.future = future;
            this.futureReason = futureReason;
            Bukkit.getPluginManager().registerEvents(this, Main.plugin);
            if (second > 0) {
                // A one-element array lets the lambda count runs. The task first runs after 20
                // ticks, then every 20 ticks, and closes once the count reaches second. With
                // second 3, the third run, about 60 ticks in, ends the ask as when.
                int[] time = {0};
                IScheduler.runAtEntityTimer(Main.plugin, player, task -> {
                    time[0]++;
                    // If the player answered earlier, the timer keeps counting until this point
                    // and its close then does nothing.
                    if (time[0] >= second) {
                        task.cancel();
                        close(null, Reason.when);
                    }
                }, null, 20, 20);
            }
        }

        /**
         * LOWEST priority runs before the other chat listeners, so those already see the
         * cancellation. This event is usually fired off the main thread, so the futures complete
         * there.
         */
        @EventHandler(priority = EventPriority.LOWEST)
        private void onAsyncPlayerChat(AsyncPlayerChatEvent evt){
            // Players are matched by name, and any chat line from that player, whatever it says,
            // becomes the answer.
            if(evt.getPlayer().getName().equals(player.getName())){
                evt.setCancelled(cancel);
                close(evt.getMessage(), Reason.answer);
            }
        }

        @EventHandler
        private void onPlayerQuit(PlayerQuitEvent evt){
            if(evt.getPlayer().getName().equals(player.getName()) && close)
                close(null, Reason.quit);
        }

        @EventHandler
        private void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent evt){
            // The event's cancel state is simply set to the flag, so false also clears a
            // cancellation made by an earlier listener.
            if(evt.getPlayer().getName().equals(player.getName()))
                evt.setCancelled(banCommand);
        }

        /**
         * Every ending passes through here; unregistering stops chat, quit and command handling
         * for this ask.
         */
        private void close(String message, Reason reason){
            future.complete(message);
            futureReason.complete(reason);
            HandlerList.unregisterAll(this);
        }

    }

    /**
     * 对话终止的原因
     *
     * <br>EN:</br>
     * Reason for the termination of the conversation
     */
    public enum Reason{
        /**
         * when marks a timeout and manualControl a close call.
         */
        answer, when, quit, manualControl;

        /**
         * 是否是正常回答？
         *
         * <br>EN:</br>
         * Is this an answer?
         * @return Yes or No
         */
        public boolean isAnswer(){
            return equals(Reason.answer);
        }

        /**
         * 是否是因退出终止？
         *
         * <br>EN:</br>
         * Was it terminated by a quit?
         * @return Yes or No
         */
        public boolean isQuit(){
            return equals(Reason.quit);
        }

    }

}
