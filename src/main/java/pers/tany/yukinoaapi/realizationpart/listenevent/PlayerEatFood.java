/*
 * Fires a PlayerEatFoodEvent once the hunger gain from eating is known, and undoes the meal if a
 * listener cancels that event. The consume handler stores the eaten stack, the food level from
 * before eating and which hand held the stack. check runs one tick later and compares food levels.
 * It is driven either by a per-tick timer over all online players or, on Folia, by a task
 * scheduled on the player. On cancellation the food level is set back and restoreFood returns the
 * item. All state lives in three maps keyed by player name, and they are cleared on quit.
 */
package pers.tany.yukinoaapi.realizationpart.listenevent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

import pers.tany.yukinoaapi.Main;
import pers.tany.yukinoaapi.interfacepart.listenevent.PlayerEatFoodEvent;
import pers.tany.yukinoaapi.interfacepart.register.IRegister;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;
import pers.tany.yukinoaapi.realizationpart.container.KeyToValue;

/**
 * 1、| 事件监听优先级为 HIGHEST。
 * 2、| 控制饥饿值调整的原理：ItemStack 被一次性消耗的情况下（即手上只有一个），如果事件取消，
 *    | 则执行回溯！也就是说玩家食用的食物将会“吃了又吐了回去”！
 * 3、| 如果 ItemStack 不是仅剩最后一个，则不会产生“吃了又吐回去”的情况，因为“吃了又吐回去”
 *    | 的情况会导致食物未被外部服务器监测到，产生“吞堆”现象，需要玩家手动吐出。不过回溯目前
 *    | 已经适配了一些简单情况，因此实装了【堆叠食物的正常取消】，减轻因堆叠食物行为导致的问题。
 *    | 不过要注意，复杂情况仍然需要玩家手动吐出异常“吞堆”。
 * 4、| 玩家掉线后就不再监测该玩家。
 * <br>EN:</br>
 * 1. The event monitoring priority is HIGHEST.
 * 2. The principle of controlling the adjustment of the hunger value is that when the ItemStack 
 *    is consumed at one time (ie there is only one in the hand), if the event is cancelled, 
 *    a backtrace will be performed! That is to say, the food eaten by the player will be "eat 
 *    it and throw it back"!
 * 3. If the ItemStack is not the last one, the situation of "eating and vomiting back" will not 
 *    occur, because the situation of "eating and vomiting back" will cause the food to not be 
 *    detected by the external server, resulting in the "swallowing pile" phenomenon, which needs 
 *    to be vomited out manually by the player. However, backtracking has been adapted to some 
 *    simple situations, so the [normal cancellation of stacked food] has been implemented to 
 *    reduce the problems caused by stacked food behavior. However, it should be noted that complex 
 *    situations still require players to manually vomit out abnormal "swallow heaps".
 * 4. After the player is offline, no further monitoring of this player is performed.
 */
public class PlayerEatFood implements Listener {
    /**
     * Created when the class loads; the constructor starts the timer and registers the listener,
     * so getInstance only exposes this one instance.
     */
    private static final PlayerEatFood playerEatFood = new PlayerEatFood();
    /**
     * Food level seen on the last tick with no pending meal; outside Folia it supplies the value
     * from before eating.
     */
    private final Map<String, Integer> lastFoodLevel = new ConcurrentHashMap<>();
    /**
     * Pending meal per player: the consumed stack as the event gave it, and the food level before
     * eating. A second consume before the next check overwrites it.
     */
    private final Map<String, KeyToValue<ItemStack, Integer>> lastPlayerItemConsume = new ConcurrentHashMap<>();
    /**
     * True when the consumed stack equalled the main-hand item; it tells restoreFood which hand to
     * refill.
     */
    private final Map<String, Boolean> playerMainHand = new ConcurrentHashMap<>();

    private PlayerEatFood(){
        // Folia 中不使用保底机制！
        if(!IScheduler.isFolia()) {
            // 这个监测间隔越小越好！
            new BukkitRunnable() {
                public void run() {
                    // Runs every tick from tick 1, so a meal is checked on the tick after its
                    // consume event and the snapshot is never more than one tick old.
                    for (Player player : Bukkit.getOnlinePlayers())
                        check(player);
                }
            }.runTaskTimer(Main.plugin, 1, 1);
        }
        IRegister.registerEvents(Main.plugin, this);
    }

    /**
     * With no pending meal this only refreshes the snapshot; with one it compares levels once and
     * then drops the record.
     */
    private void check(Player player){
        String playerName = player.getName();
        KeyToValue<ItemStack, Integer> record = lastPlayerItemConsume.get(playerName);
        if(record == null){     // 没有食用记录，记录当前饥饿值
            lastFoodLevel.put(playerName, player.getFoodLevel());
        }else {     // 具有食用记录，开始监测饥饿值更新情况，判断是否发生了更新
            ItemStack itemStack = record.getKey();
            int lastFood = record.getValue(), nowFood = player.getFoodLevel();
            // Only a rise fires the event. For example, before 14 and now 20 gives gain 6, old 14,
            // new 20. An item that adds no food fires nothing.
            if(nowFood > lastFood){     // 发生了更新，并且饥饿值上升了
                PlayerEatFoodEvent playerEatFoodEvent = new PlayerEatFoodEvent(
                        player, itemStack, nowFood - lastFood, lastFood, nowFood);
                Bukkit.getServer().getPluginManager().callEvent(playerEatFoodEvent);
                // 若事件被取消则执行回溯
                if(playerEatFoodEvent.isCancelled()){
                    // Rollback sets the level back first and then returns the item; a missing hand
                    // flag counts as main hand.
                    player.setFoodLevel(lastFood);
                    restoreFood(player, itemStack, playerMainHand.getOrDefault(playerName, true));
                }
            }
            // Removed whether or not the event fired, so each meal is judged once and the next
            // tick goes back to refreshing the snapshot.
            lastPlayerItemConsume.remove(playerName);
            playerMainHand.remove(playerName);
        }
    }

    public static PlayerEatFood getInstance() {
        return playerEatFood;
    }

    /**
     * 回溯饥饿值和食物。
     * @param player 玩家
     * @param food 需要回溯的食物
     * @param mainHand 食物是否在主手，即真正消耗的物品是否在主手
     */
    private void restoreFood(Player player, ItemStack food, boolean mainHand){
        // A stack of more than one left the rest in the inventory. The first slot whose similar
        // item holds exactly one fewer is raised by one; for example, 5 recorded and 4 found gives
        // 5 again. If no slot matches, only the food level comes back.
        if(food.getAmount() > 1){
            for(int i=0; i < player.getInventory().getSize(); i++){
                ItemStack item = player.getInventory().getItem(i);
                if(item != null){
                    if(food.isSimilar(item) && food.getAmount() == item.getAmount()+1){
                        item.setAmount(item.getAmount()+1);
                        player.updateInventory();
                        break;
                    }
                }
            }
        }else {
            // A single item left nothing behind, so the recorded stack is put back into the hand
            // that held it, replacing whatever is there now.
            if(mainHand)
                player.getInventory().setItemInHand(food);
            else
                player.getInventory().setItemInOffHand(food);
        }
    }

    /**
     * No ignoreCancelled is set, so a meal is recorded even when an earlier listener cancelled the
     * consume.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    private void onPlayerItemConsume(PlayerItemConsumeEvent evt){
        Player player = evt.getPlayer();
        String playerName = player.getName();
        // 在 Folia 中使用 FoodLevel 进行当前状态检测
        int before = IScheduler.isFolia() ? player.getFoodLevel() : lastFoodLevel.getOrDefault(playerName, 20);
        lastPlayerItemConsume.put(playerName, new KeyToValue<>(evt.getItem(), before));
        // Equal stacks in both hands resolve to the main hand.
        playerMainHand.put(playerName, player.getItemInHand().equals(evt.getItem()));
        // 在 Folia 中将检测进行调度
        if(IScheduler.isFolia())
            IScheduler.runAtEntityLater(Main.plugin, player, () -> check(player), null, 1);
    }

    /**
     * Drops all three entries at MONITOR, after other quit listeners, so a rejoining player starts
     * without stale records.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    private void onPlayerQuit(PlayerQuitEvent evt){
        String playerName = evt.getPlayer().getName();
        lastFoodLevel.remove(playerName);
        lastPlayerItemConsume.remove(playerName);
        playerMainHand.remove(playerName);
    }

}
