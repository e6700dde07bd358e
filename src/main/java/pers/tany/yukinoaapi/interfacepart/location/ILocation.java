/*
 * Provides static geometry helpers for Bukkit locations: axis-sum and squared distances, inclusive
 * box tests, listings of the entities, blocks or block positions in the box between two corners,
 * and a search for the nearest or farthest player. Most two-point helpers throw
 * IllegalArgumentException when the points lie in different worlds. Each short overload passes
 * height true, so y is counted. getLocationEntitys runs a coarse getNearbyEntities query and then
 * filters it exactly with isWithinRange, and getLocationLivingEntitys filters that result again.
 * seeLocation joins IVector.getVector with IScheduler.teleport.
 */
package pers.tany.yukinoaapi.interfacepart.location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;

public interface ILocation {

    /**
     * 获取两点(同一世界)间各轴距离之和 考虑y维度
     *
     * @param one 第一点
     * @param two 第二点
     * @return 距离
     */
    static double getFar(Location one, Location two) {
        return getFar(one, two, true);
    }

    /**
     * 获取两点(同一世界)间各轴距离之和 可选择是否考虑y维度
     *
     * @param one    第一点
     * @param two    第二点
     * @param height 是否考虑y维度
     * @return 距离
     */
    static double getFar(Location one, Location two, boolean height) {
        // Points in different worlds are rejected with an exception rather than measured.
        if (!one.getWorld().equals(two.getWorld())) {
            throw new IllegalArgumentException("必须为同一个世界");
        }

        // Sums absolute axis differences instead of taking a straight-line length: from (0,64,0)
        // to (3,60,4) it gives 3+4+4 = 11, or 7 with height false.
        double dx = Math.abs(one.getX() - two.getX());
        double dz = Math.abs(one.getZ() - two.getZ());

        if (height) {
            double dy = Math.abs(one.getY() - two.getY());
            return dx + dy + dz;
        } else {
            return dx + dz;
        }
    }

    /**
     * 获取两点(同一世界)间直线距离的平方
     *
     * @param one 第一点
     * @param two 第二点
     * @return 距离平方
     */
    static double getDistanceSquared(Location one, Location two) {
        if (!one.getWorld().equals(two.getWorld())) {
            throw new IllegalArgumentException("必须为同一个世界");
        }

        // Leaves out the square root, so callers compare against a squared radius: within 5 blocks
        // means a result of at most 25.
        return one.distanceSquared(two);
    }

    /**
     * 获取方块距离（格） 考虑y维度
     *
     * @param one 第一点
     * @param two 第二点
     * @return 格数
     */
    static int getFarGrid(Location one, Location two) {
        return getFarGrid(one, two, true);
    }

    /**
     * 获取方块距离（格）可选择是否考虑y维度
     *
     * @param one    第一点
     * @param two    第二点
     * @param height 是否考虑y维度
     * @return 格数
     */
    static int getFarGrid(Location one, Location two, boolean height) {
        if (!one.getWorld().equals(two.getWorld())) {
            throw new IllegalArgumentException("必须为同一个世界");
        }

        // Uses floored block coordinates, so x 2.9 and 3.1 count as 1 block apart (blocks 2 and
        // 3), while getFar gives 0.2.
        int dx = Math.abs(one.getBlockX() - two.getBlockX());
        int dz = Math.abs(one.getBlockZ() - two.getBlockZ());

        if (height) {
            int dy = Math.abs(one.getBlockY() - two.getBlockY());
            return dx + dy + dz;
        } else {
            return dx + dz;
        }
    }

    /**
     * 判断一个点是否在两点形成的矩形范围内 考虑y维度
     *
     * @param corner1  第一个点
     * @param corner2  第二个点
     * @param location 要判断的位置
     * @return 是否在范围内
     */
    static boolean isWithinRange(Location corner1, Location corner2, Location location) {
        return isWithinRange(corner1, corner2, location, true);
    }

    /**
     * 判断一个点是否在两点形成的矩形范围内 可选择是否考虑y维度
     *
     * @param corner1  第一个点
     * @param corner2  第二个点
     * @param location 要判断的位置
     * @param height   是否考虑y维度
     * @return 是否在范围内
     */
    static boolean isWithinRange(Location corner1, Location corner2, Location location, boolean height) {
        if (!corner1.getWorld().equals(corner2.getWorld())) {
            throw new IllegalArgumentException("必须为同一个世界");
        }

        // A location in another world gives false, unlike mismatched corners, which throw.
        if (!corner1.getWorld().equals(location.getWorld())) {
            return false;
        }

        double x = location.getX();
        double z = location.getZ();

        double x1 = corner1.getX();
        double x2 = corner2.getX();
        double z1 = corner1.getZ();
        double z2 = corner2.getZ();

        double minX = Math.min(x1, x2);
        double maxX = Math.max(x1, x2);
        double minZ = Math.min(z1, z2);
        double maxZ = Math.max(z1, z2);

        // Bounds are inclusive on exact coordinates. With corners at x 0 and 10, a point at 10.0
        // is inside and one at 10.5 is outside.
        if (x < minX || x > maxX || z < minZ || z > maxZ) {
            return false;
        }

        // With height false, y is never read, so the box reaches up and down without limit.
        if (height) {
            double y = location.getY();

            double y1 = corner1.getY();
            double y2 = corner2.getY();

            double minY = Math.min(y1, y2);
            double maxY = Math.max(y1, y2);

            return y >= minY && y <= maxY;
        } else {
            return true;
        }
    }

    /**
     * 判断两点形成的矩形范围内的实体列表 考虑y维度
     *
     * @param corner1 第一个点
     * @param corner2 第二个点
     * @return 实体列表
     */
    @Nonnull
    static List<Entity> getLocationEntitys(Location corner1, Location corner2) {
        return getLocationEntitys(corner1, corner2, true);
    }

    /**
     * 判断两点形成的矩形范围内的实体列表 可选择是否考虑y维度
     *
     * @param corner1 第一个点
     * @param corner2 第二个点
     * @param height  是否考虑y维度
     * @return 实体列表
     */
    @Nonnull
    static List<Entity> getLocationEntitys(Location corner1, Location corner2, boolean height) {
        if (!corner1.getWorld().equals(corner2.getWorld())) {
            throw new IllegalArgumentException("必须为同一个世界");
        }

        // 计算矩形范围的半径
        double dx = Math.abs(corner1.getX() - corner2.getX()) / 2;
        // These are half-extents for getNearbyEntities. With height false, y uses a fixed 128
        // around corner1's y, so the coarse query reaches 128 blocks above and below it. Corners
        // (0,60,0) and (10,70,20) give half-extents 5, 5 and 10 around the centre (5,65,10).
        double dy = height ? Math.abs(corner1.getY() - corner2.getY()) / 2 : 128;
        double dz = Math.abs(corner1.getZ() - corner2.getZ()) / 2;

        // 计算矩形范围的中心点
        double centerX = (corner1.getX() + corner2.getX()) / 2;
        double centerY = height ? (corner1.getY() + corner2.getY()) / 2 : corner1.getY();
        double centerZ = (corner1.getZ() + corner2.getZ()) / 2;

        // 构造中心点
        Location center = new Location(corner1.getWorld(), centerX, centerY, centerZ);

        // 获取范围内所有实体
        Collection<Entity> nearby;
        // If the running server API has no getNearbyEntities, the fallback takes every entity in
        // the world. The loop below still filters them, so only the cost of the query differs.
        try {
            nearby = center.getWorld().getNearbyEntities(center, dx, dy, dz);
        } catch (NoSuchMethodError e) {
            //防止万一发生，如果遭遇NoSuchMethodError，会获取全部的
            nearby = center.getWorld().getEntities();
        }

        // 构造一个用来放实体的列表
        List<Entity> result = new ArrayList<>(nearby.size());

        // 判断实体是否在范围内
        for (Entity entity : nearby) {
            // The exact check reuses isWithinRange with the same height flag, which trims whatever
            // the coarse query returned beyond the inclusive box.
            if (isWithinRange(corner1, corner2, entity.getLocation(), height)) {
                // 将符合条件的实体添加到列表中
                result.add(entity);
            }
        }

        return result;
    }

    /**
     * 判断两点形成的矩形范围内的LivingEntity实体列表 考虑y维度
     *
     * @param corner1 第一个点
     * @param corner2 第二个点
     * @return 实体列表
     */
    @Nonnull
    static List<LivingEntity> getLocationLivingEntitys(Location corner1, Location corner2) {
        return getLocationLivingEntitys(corner1, corner2, true);
    }

    /**
     * 判断两点形成的矩形范围内的LivingEntity实体列表 可选择是否考虑y维度
     *
     * @param corner1 第一个点
     * @param corner2 第二个点
     * @param height  是否考虑y维度
     * @return 实体列表
     */
    @Nonnull
    static List<LivingEntity> getLocationLivingEntitys(Location corner1, Location corner2, boolean height) {
        // 获取所有实体
        List<Entity> entities = getLocationEntitys(corner1, corner2, height);

        // 创建一个空的 LivingEntity 列表
        List<LivingEntity> livingEntities = new ArrayList<>(entities.size());

        // 遍历实体列表，如果实体是 LivingEntity 类型，则将其添加到 LivingEntity 列表中
        for (Entity entity : entities) {
            // Keeps only living entities, in the order getLocationEntitys returned them.
            if (entity instanceof LivingEntity) {
                livingEntities.add((LivingEntity) entity);
            }
        }

        return livingEntities;
    }

    /**
     * 获取两点形成的矩形范围内所有方块列表
     *
     * @param corner1 第一个点
     * @param corner2 第二个点
     * @return 方块列表
     */
    @Nonnull
    static List<Block> getLocationBlocks(Location corner1, Location corner2) {
        return getLocationBlocks(corner1, corner2, true);
    }

    /**
     * 获取两点形成的矩形范围内所有方块列表 可选择是否考虑高度
     *
     * @param corner1 第一个点
     * @param corner2 第二个点
     * @param height  是否考虑y维度
     * @return 方块列表
     */
    @Nonnull
    static List<Block> getLocationBlocks(Location corner1, Location corner2, boolean height) {
        if (!corner1.getWorld().equals(corner2.getWorld())) {
            throw new IllegalArgumentException("必须为同一个世界");
        }

        World world = corner1.getWorld();

        int x1 = corner1.getBlockX();
        int x2 = corner2.getBlockX();
        int z1 = corner1.getBlockZ();
        int z2 = corner2.getBlockZ();

        int minX = Math.min(x1, x2);
        int maxX = Math.max(x1, x2);
        int minZ = Math.min(z1, z2);
        int maxZ = Math.max(z1, z2);

        int minY;
        int maxY;

        if (height) {
            int y1 = corner1.getBlockY();
            int y2 = corner2.getBlockY();
            minY = Math.min(y1, y2);
            maxY = Math.max(y1, y2);
        } else {
            // With height false, y always covers 0 to 255 inclusive (256 layers), whatever the
            // corners' heights.
            minY = 0;
            maxY = 255;
        }

        // Corners (0,0,0) and (9,9,9) give 10*10*10 = 1000 entries. With height false, a 10 by 10
        // area gives 10*256*10 = 25600.
        int capacity = (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
        List<Block> blocks = new ArrayList<>(capacity);

        // The loop order is x, then z, then y, so each column appears in the list from bottom to
        // top.
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = minY; y <= maxY; y++) {
                    blocks.add(world.getBlockAt(x, y, z));
                }
            }
        }

        return blocks;
    }

    /**
     * 获取两点之间的所有位置 考虑高度
     *
     * @param corner1 第一个点
     * @param corner2 第二个点
     * @return 所有位置
     */
    @Nonnull
    static List<Location> getRanges(Location corner1, Location corner2) {
        return getRanges(corner1, corner2, true);
    }

    /**
     * 获取两点之间的所有位置 可选择是否考虑高度
     *
     * @param corner1 第一个点
     * @param corner2 第二个点
     * @param height  是否考虑y维度
     * @return 所有位置
     */
    @Nonnull
    static List<Location> getRanges(Location corner1, Location corner2, boolean height) {
        if (!corner1.getWorld().equals(corner2.getWorld())) {
            throw new IllegalArgumentException("必须为同一个世界");
        }

        World world = corner1.getWorld();

        int x1 = corner1.getBlockX();
        int x2 = corner2.getBlockX();
        int z1 = corner1.getBlockZ();
        int z2 = corner2.getBlockZ();

        int minX = Math.min(x1, x2);
        int maxX = Math.max(x1, x2);
        int minZ = Math.min(z1, z2);
        int maxZ = Math.max(z1, z2);

        int minY;
        int maxY;

        if (height) {
            int y1 = corner1.getBlockY();
            int y2 = corner2.getBlockY();
            minY = Math.min(y1, y2);
            maxY = Math.max(y1, y2);
        } else {
            minY = 0;
            maxY = 255;
        }

        // Uses the same box size and traversal as getLocationBlocks, with a position in place of
        // each block.
        int capacity = (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
        List<Location> locations = new ArrayList<>(capacity);

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = minY; y <= maxY; y++) {
                    // Each location sits at the block's integer minimum corner, not its centre,
                    // and has no yaw or pitch.
                    locations.add(new Location(world, x, y, z));
                }
            }
        }

        return locations;
    }

    /**
     * 获取距离一个位置最近的玩家 考虑y维度
     *
     * @param location 位置
     * @return 玩家，如果没有则返回null
     */
    @Nullable
    static Player getShortest(Location location) {
        return getShortest(location, true);
    }

    /**
     * 获取距离一个位置最近的玩家 可选择是否考虑y维度
     *
     * @param location 位置
     * @param height   是否考虑y维度
     * @return 玩家，如果没有则返回null
     */
    @Nullable
    static Player getShortest(Location location, boolean height) {
        World world = location.getWorld();
        Player nearest = null;
        // Starting at MAX_VALUE lets the first same-world player be taken. The strict < keeps the
        // earlier player when distances tie.
        double minDistSq = Double.MAX_VALUE;

        for (Player player : Bukkit.getOnlinePlayers()) {
            // Players in other worlds are skipped. When no player is in this world, the result
            // stays null.
            if (!player.getWorld().equals(world)) {
                continue;
            }

            Location pLoc = player.getLocation();
            double distSq;

            if (height) {
                distSq = location.distanceSquared(pLoc);
            } else {
                // Horizontal distance only. Squared values sort the same way as real distances, so
                // no root is needed.
                double dx = location.getX() - pLoc.getX();
                double dz = location.getZ() - pLoc.getZ();
                distSq = dx * dx + dz * dz;
            }

            if (distSq < minDistSq) {
                nearest = player;
                minDistSq = distSq;
            }
        }

        return nearest;
    }

    /**
     * 获取距离一个位置最远的玩家 考虑y维度
     *
     * @param location 位置
     * @return 玩家，如果没有则返回null
     */
    @Nullable
    static Player getLongest(Location location) {
        return getLongest(location, true);
    }

    /**
     * 获取距离一个位置最远的玩家 可选择是否考虑y维度
     *
     * @param location 位置
     * @param height   是否考虑y维度
     * @return 玩家，如果没有则返回null
     */
    @Nullable
    static Player getLongest(Location location, boolean height) {
        World world = location.getWorld();
        Player farthest = null;
        // -1 ensures even a player standing exactly on the location (0 > -1) is chosen.
        double maxDistSq = -1.0; // 初始设置为负数，以确保任何距离都大于它

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!player.getWorld().equals(world)) {
                continue;
            }

            Location pLoc = player.getLocation();
            double distSq;

            if (height) {
                distSq = location.distanceSquared(pLoc);
            } else {
                double dx = location.getX() - pLoc.getX();
                double dz = location.getZ() - pLoc.getZ();
                distSq = dx * dx + dz * dz;
            }

            // The strict > keeps the first player met when distances tie.
            if (distSq > maxDistSq) {
                farthest = player;
                maxDistSq = distSq;
            }
        }

        return farthest;
    }

    /**
     * 实体看向位置
     *
     * @param entity   实体
     * @param location 位置
     */
    static void seeLocation(Entity entity, Location location) {
        // Sets the facing of the entity's own location from the vector toward the target, keeping
        // its position. The teleport then applies the new yaw and pitch without moving the entity
        // elsewhere.
        Location entityLoc = entity.getLocation();
        entityLoc.setDirection(IVector.getVector(entityLoc, location));
        IScheduler.teleport(entity, entityLoc);
    }

}
