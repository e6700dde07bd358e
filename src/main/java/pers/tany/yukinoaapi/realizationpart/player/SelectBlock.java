/*
 * Lets one player pick a block by clicking it, and returns the block and the kind of click through
 * two futures. Either constructor registers the Select listener. The selection ends on a left or
 * right click on a block, on a quit if enabled, on a timeout or on close. Each ending completes
 * both futures and unregisters the listener, and a later ending changes neither future because
 * completing a finished future has no effect. Commands can be blocked while it runs, and getSelect
 * and getClickSource block the caller until it ends.
 */
package pers.tany.yukinoaapi.realizationpart.player;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import pers.tany.yukinoaapi.Main;
import pers.tany.yukinoaapi.interfacepart.player.ISelectBlock;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;

/**
 * 选择一个方块。
 *
 * <br>EN:</br>
 * Select a block.
 */
public class SelectBlock implements ISelectBlock {
    private final Player player;
    /**
     * Completed with the clicked block, or with null for a timeout, quit or manual close.
     */
    private final CompletableFuture<Block> future = new CompletableFuture<>();
    /**
     * Completed in the same close call, so it tells a real click apart from the other endings.
     */
    private final CompletableFuture<ClickSource> futureSource = new CompletableFuture<>();
    private final Select select;

    /**
     * 构造器，开始选择
     *
     * <br>EN:</br>
     * Constructor
     * @param player 选择的玩家，不可为 null。
     *               The selecting player, must not be null.
     */
    public SelectBlock(Player player) {
        this.player = player;
        select = new Select(player, future, futureSource, 0);
        // Select does not register itself, so each constructor must; without this no click would
        // ever end the selection.
        Bukkit.getPluginManager().registerEvents(select, Main.plugin);
    }

    /**
     * 构造器，开始选择
     *
     * <br>EN:</br>
     * Constructor
     * @param player 选择的玩家，不可为 null。
     *               The selecting player, must not be null.
     * @param second 过多少秒不选择就自动取消，若值小于 1 则不自动取消。
     *               If the value is less than 1, there is no automatic cancellation.
     */
    public SelectBlock(Player player, int second) {
        this.player = player;
        // A second count above zero also starts the timeout inside Select.
        select = new Select(player, future, futureSource, second);
        Bukkit.getPluginManager().registerEvents(select, Main.plugin);
    }

    /**
     * 获取玩家的选择，若玩家没结束选择，则该方法会堵塞当前线程。
     *
     * <br>EN:</br>
     * Get the player's selection. If the player does not end the selection, this method will block the current thread.
     * @return 选择的方块，若玩家提前退出则返回 null。
     *         The selected block, and returns null if the player exits in advance.
     */
    @Override
    public @Nullable Block getSelect() {
        try {
            // Blocks. An interrupt or failure is printed and becomes null, which only
            // getClickSource tells apart from a timeout or quit.
            return future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * <font color="red">不建议在主线程上调用该方法！！！</font>
     * 获取点击来源，若玩家没完成选择，则该方法会堵塞当前线程。
     *
     * <br>EN:</br>
     * <font color="red">It is not recommended to call this method on the main thread!!!</font>
     * Get the source of the click. If the player does not complete the selection, this method will block the current thread.
     * @return 点击来源，若线程被打断则返回 null。
     *         The source of the click, and returns null if the thread is interrupted.
     */
    @Override
    public @Nullable ClickSource getClickSource() {
        try {
            // Completed together with the block, so once getSelect returns this call does not
            // wait.
            return futureSource.get();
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
    public Player getPlayer() {
        return player;
    }

    /**
     * 设置取消策略。
     *
     * <br>EN:</br>
     * Sets the cancellation strategy.
     * @param cancel 是否取消玩家的点击。
     *               Whether to cancel the player's click or not.
     * @return 自身对象。
     *         Self object.
     */
    @Override
    public ISelectBlock setCancel(boolean cancel) {
        // Read when the selecting click arrives and set as that event's cancel state.
        select.cancel = cancel;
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
    public ISelectBlock setBanCommand(boolean banCommand) {
        // Commands do not end the selection; the flag only decides whether each one is cancelled.
        select.banCommand = banCommand;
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
    public ISelectBlock setQuitClose(boolean close){
        // Starts false here, unlike Ask and SelectEntity, so by default a quit leaves the futures
        // pending until a timeout or close.
        select.close = close;
        return this;
    }

    /**
     * 主动停止选择。
     *
     * <br>EN:</br>
     * Stop selecting actively.
     */
    @Override
    public void close(){
        // Ends with a null block; has no effect if the selection already ended.
        select.close(null, ClickSource.manualControl);
    }

    /**
     * 点击来源
     *
     * <br>EN:</br>
     * source of the click.
     */
    public enum ClickSource{
        rightClick,         // 方块右键点击
        leftClick,          // 方块左键点击
        when,               // 到达停止时还未点击
        quit,               // 出现了玩家退出的情况
        manualControl;      // 手动控制

        /**
         * 是否是左右键点击？
         *
         * <br>EN:</br>
         * Is this a left or right click?
         * @return 是或否
         *         Yes or No
         */
        public boolean isClick(){
            // Only the two click values count as a real selection; the rest come with a null
            // block.
            return equals(rightClick) || equals(leftClick);
        }

        /**
         * 是否是因退出而终止？
         *
         * <br>EN:</br>
         * Was it terminated by an exit?
         * @return 是或否
         *         Yes or No
         */
        public boolean isQuit(){
            return equals(quit);
        }
    }

    static class Select implements Listener {
        private final CompletableFuture<Block> future;
        private final CompletableFuture<ClickSource> futureSource;
        private final Player player;
        /**
         * close starts false while cancel and banCommand start true.
         */
        private boolean cancel = true, close = false, banCommand = true;

        private Select(Player player, CompletableFuture<Block> future,
                       CompletableFuture<ClickSource> futureSource, int second){
            this.player = player;
            this.future = future;
            this.futureSource = futureSource;
            if (second > 0) {
                // One-element array so the lambda can count runs. The first run comes after 20
                // ticks and later runs every 20 ticks. With second 3, the third run closes with
                // when; if a click came first, that close does nothing.
                int[] time = {0};
                IScheduler.runAtEntityTimer(Main.plugin, player, task -> {
                    time[0]++;
                    if (time[0] >= second) {
                        task.cancel();
                        close(null, ClickSource.when);
                    }
                }, null, 20, 20);
            }
        }

        @EventHandler
        private void onPlayerInteract(PlayerInteractEvent evt){
            // Players are matched by name.
            if(evt.getPlayer().getName().equals(player.getName())){
                // Only clicks on a block count; clicks on air and physical actions leave the
                // selection open.
                if(evt.getAction().equals(Action.LEFT_CLICK_BLOCK)){
                    // Set before closing; with cancel false this also clears a cancellation made
                    // by an earlier listener.
                    evt.setCancelled(cancel);
                    close(evt.getClickedBlock(), ClickSource.leftClick);
                }
                else if(evt.getAction().equals(Action.RIGHT_CLICK_BLOCK)){
                    evt.setCancelled(cancel);
                    close(evt.getClickedBlock(), ClickSource.rightClick);
                }
            }
        }

        @EventHandler
        private void onPlayerQuit(PlayerQuitEvent evt){
            // Skipped unless setQuitClose(true) was called, since close starts false.
            if(evt.getPlayer().getName().equals(player.getName()) && close)
                close(null, ClickSource.quit);
        }

        @EventHandler
        private void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent evt){
            // Commands never end the selection; their cancel state just follows the flag.
            if(evt.getPlayer().getName().equals(player.getName()))
                evt.setCancelled(banCommand);
        }

        /**
         * Every ending passes through here; unregistering stops all further click, quit and
         * command handling.
         */
        private void close(Block block, ClickSource clickSource){
            future.complete(block);
            futureSource.complete(clickSource);
            HandlerList.unregisterAll(this);
        }

    }

}
