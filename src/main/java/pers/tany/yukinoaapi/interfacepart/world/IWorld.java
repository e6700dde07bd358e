/*
 * Counts the players in a world, either as a plain integer taken from its living entities or as a
 * weighted double in which every player after the first can count as half.
 */
package pers.tany.yukinoaapi.interfacepart.world;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * 世界接口
 */
public interface IWorld {

    /**
     * 获取世界玩家数
     *
     * @param world 世界对象
     * @return 玩家数
     */
    static int playerNumber(final World world) {
        int i = 0;
        for (final LivingEntity livingEntity : world.getLivingEntities())
            if (livingEntity instanceof Player)
                i++;
        return i;
    }

    /**
     * 获取世界玩家数
     *
     * @param world    世界对象
     * @param multiple 是否合并计算（首位玩家之后每人计0.5）
     * @return 玩家数
     */
    static double playerNumber(final World world, final boolean multiple) {
        double i = 0.0;
        for (final Entity entity : world.getEntities())
            if (entity instanceof Player)
                i += multiple && i > 0.0 ? 0.5 : 1.0;
        return i;
    }

}
