/*
 * Defines a cancellable Bukkit player event that carries the eaten item and three int values, all
 * fixed when it is built. Listeners read them through the getters and may change only the
 * cancelled flag. Both getHandlerList and getHandlers return one static handler list, the pair
 * Bukkit's event system expects.
 */
package pers.tany.yukinoaapi.interfacepart.listenevent;

import javax.annotation.Nonnull;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;

/**
 * 玩家吃食物事件
 */
public class PlayerEatFoodEvent extends PlayerEvent implements Cancellable {
    /**
     * One list shared by every instance of this event, so all listeners registered for this class
     * receive each event fired with it.
     */
    private static final HandlerList handlers = new HandlerList();
    private final ItemStack food;
    private final int satiety;
    private final int oldSatiety;
    private final int nowSatiety;
    /**
     * Starts false as a field default. Only setCancelled changes it, and no other field can change
     * after construction.
     */
    private boolean cancelled;

    /**
     * 构造一个玩家吃食物事件
     *
     * @param player     玩家
     * @param food       食物
     * @param satiety    饥饿值
     * @param oldSatiety 旧饱食度
     * @param nowSatiety 新饱食度
     */
    public PlayerEatFoodEvent(@Nonnull Player player, @Nonnull ItemStack food, int satiety, int oldSatiety, int nowSatiety) {
        // Passes the player to PlayerEvent, which stores it so getPlayer returns it.
        super(player);
        this.food = food;
        this.satiety = satiety;
        this.oldSatiety = oldSatiety;
        this.nowSatiety = nowSatiety;
    }

    @Nonnull
    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Nonnull
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * 获取食物
     *
     * @return 食物
     */
    @Nonnull
    public ItemStack getFood() {
        return food;
    }

    /**
     * 获取保持的饥饿值
     *
     * @return 保持的饥饿值
     */
    public int getSatiety() {
        return satiety;
    }

    /**
     * 获取旧饱食度
     *
     * @return 旧饱食度
     */
    public int getOldSatiety() {
        return oldSatiety;
    }

    /**
     * 获取新饱食度
     *
     * @return 新饱食度
     */
    public int getNowSatiety() {
        return nowSatiety;
    }

    /**
     * 是否取消事件
     *
     * @return 是否取消事件
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * 设置是否取消事件
     *
     * @param cancelled 是否取消事件
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
