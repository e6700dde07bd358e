/*
 * Lets one player pick an entity, either by right-clicking it or by hitting it, and returns the
 * entity and the kind of interaction through two futures. Either constructor registers the Select
 * listener. The selection ends on the first such interaction, on a quit, on a timeout or on close.
 * Each ending completes both futures and unregisters the listener, and a later ending changes
 * neither future. Commands can be blocked meanwhile, and getSelect and getInteractSource block the
 * caller until the end.
 */
package pers.tany.yukinoaapi.realizationpart.player;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import pers.tany.yukinoaapi.Main;
import pers.tany.yukinoaapi.interfacepart.player.ISelectEntity;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;

/**
 * 选择一个实体对象。
 *
 * <br>EN:</br>
 * Select an entity.
 */
public class SelectEntity implements ISelectEntity {
    private final Player player;
    /**
     * Completed with the chosen entity, or with null for a timeout, quit or manual close.
     */
    private final CompletableFuture<Entity> future = new CompletableFuture<>();
    /**
     * Completed in the same close call, so it tells a real pick apart from the other endings.
     */
    private final CompletableFuture<InteractSource> futureSource = new CompletableFuture<>();
    private final Select select;

    /**
     * 构造器，开始选择
     *
     * <br>EN:</br>
     * Constructor
     * @param player 选择的玩家，不可为 null。
     *               The selecting player, must not be null.
     */
    public SelectEntity(Player player) {
        this.player = player;
        select = new Select(player, future, futureSource, 0);
        // Select does not register itself, so each constructor must; without this no interaction
        // would ever end the selection.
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
    public SelectEntity(Player player, int second) {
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
     * @return 选择的实体，若玩家提前退出则返回 null。
     *         The selected entity, and returns null if the player exits in advance.
     */
    @Override
    public @Nullable Entity getSelect() {
        try {
            // Blocks. An interrupt or failure is printed and becomes null, which only
            // getInteractSource tells apart from a timeout or quit.
            return future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * <font color="red">不建议在主线程上调用该方法！！！</font>
     * 获取互动来源，若玩家没完成选择，则该方法会堵塞当前线程。
     *
     * <br>EN:</br>
     * <font color="red">It is not recommended to call this method on the main thread!!!</font>
     * Gets the source of the interaction. If the player does not complete the selection, the method blocks the current thread.
     * @return 互动来源，若线程被打断则返回 null。
     *         The source of interaction, and returns null if the thread is interrupted.
     */
    @Override
    public @Nullable InteractSource getInteractSource() {
        try {
            // Completed together with the entity, so once getSelect returns this call does not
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
     * @param cancel 是否取消玩家的互动。
     *               Whether to cancel the player's interaction or not.
     * @return 自身对象。
     *         Self object.
     */
    @Override
    public ISelectEntity setCancel(boolean cancel) {
        // Set as the cancel state of the interact or damage event that ends the selection; with
        // true, the selecting hit deals no damage.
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
    public ISelectEntity setBanCommand(boolean banCommand) {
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
    public ISelectEntity setQuitClose(boolean close) {
        // Starts true here, so by default a quit ends the selection with quit and a null entity.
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
    public void close() {
        // Ends with a null entity; has no effect if the selection already ended.
        select.close(null, InteractSource.manualControl);
    }

    /**
     * 互动来源
     *
     * <br>EN:</br>
     * source of the interaction.
     */
    public enum InteractSource{
        rightInteract,      // 实体右键点击
        leftDamage,         // 实体左键点击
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
            // Only these two values come with a non-null entity.
            return equals(rightInteract) || equals(leftDamage);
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
        private final CompletableFuture<Entity> future;
        private final CompletableFuture<InteractSource> futureSource;
        private final Player player;
        /**
         * All three flags start true, so unlike SelectBlock a quit ends the selection by default.
         */
        private boolean cancel = true, close = true, banCommand = true;

        private Select(Player player, CompletableFuture<Entity> future,
                       CompletableFuture<InteractSource> futureSource, int second){
            this.player = player;
            this.future = future;
            this.futureSource = futureSource;
            if (second > 0) {
                int[] time = {0};
                // One-element array so the lambda can count runs. The first run comes after 20
                // ticks and later runs every 20 ticks. With second 3, the third run closes with
                // when; if a pick came first, that close does nothing.
                IScheduler.runAtEntityTimer(Main.plugin, player, task -> {
                    time[0]++;
                    if (time[0] >= second) {
                        task.cancel();
                        close(null, InteractSource.when);
                    }
                }, null, 20, 20);
            }
        }

        @EventHandler
        private void onPlayerInteractEntity(PlayerInteractEntityEvent evt){
            // Right-clicking any entity counts; players are matched by name.
            if(evt.getPlayer().getName().equals(player.getName())){
                evt.setCancelled(cancel);
                close(evt.getRightClicked(), InteractSource.rightInteract);
            }
        }

        @EventHandler
        private void onEntityDamageByEntity(EntityDamageByEntityEvent evt){
            // Only a hit whose damager is the player itself counts. A projectile hit reports the
            // projectile as damager and is ignored.
            if(evt.getDamager() instanceof Player && evt.getDamager().getName().equals(player.getName())){
                evt.setCancelled(cancel);
                // The entity that took the hit becomes the selection.
                close(evt.getEntity(), InteractSource.leftDamage);
            }
        }

        @EventHandler
        private void onPlayerQuit(PlayerQuitEvent evt){
            // Runs only while close is true, which is its default here.
            if(evt.getPlayer().getName().equals(player.getName()) && close)
                close(null, InteractSource.quit);
        }

        @EventHandler
        private void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent evt){
            // Commands never end the selection; their cancel state just follows the flag.
            if(evt.getPlayer().getName().equals(player.getName()))
                evt.setCancelled(banCommand);
        }

        /**
         * Every ending passes through here; unregistering stops all further interact, damage, quit
         * and command handling.
         */
        private void close(Entity entity, InteractSource interactSource){
            future.complete(entity);
            futureSource.complete(interactSource);
            HandlerList.unregisterAll(this);
        }

    }

}
