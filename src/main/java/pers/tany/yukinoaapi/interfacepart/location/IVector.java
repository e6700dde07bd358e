/*
 * Aims from one location toward another. getVector returns a direction vector scaled into the
 * range -1 to 1, which ILocation.seeLocation passes to setDirection. lookLocaltion computes yaw
 * and pitch in degrees from block-coordinate differences and turns the entity to them by a
 * teleport to its own place, as seeLocation does.
 */
package pers.tany.yukinoaapi.interfacepart.location;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;

public interface IVector {

    /**
     * 从起始位置开始，往一个位置观察
     *
     * @param startingLocation 起始位置
     * @param endLocation      结束位置
     * @return 方向向量
     */
    static Vector getVector(Location startingLocation, Location endLocation) {
        // x and z come from block coordinates and y from exact ones. The loop divides all three by
        // 10 until each lies in the range -1 to 1, which keeps their ratio: (25,3,-7) becomes
        // (2.5,0.3,-0.7), then (0.25,0.03,-0.07).
        double x = endLocation.getBlockX() - startingLocation.getBlockX();
        double y = endLocation.getY() - startingLocation.getY();
        double z = endLocation.getBlockZ() - startingLocation.getBlockZ();
        while (x > 1 || z > 1 || y > 1 || x < -1 || z < -1 || y < -1) {
            x /= 10;
            z /= 10;
            y /= 10;
        }
        return new Vector(x, y, z);
    }

    /**
     * 实体看向一个位置
     *
     * @param livingEntity 实体
     * @param lookPos      位置
     */
    static void lookLocaltion(LivingEntity livingEntity, Location lookPos) {
        Location entityPos = livingEntity.getLocation();

        int z = Math.abs(lookPos.getBlockZ() - entityPos.getBlockZ());
        int x = Math.abs(lookPos.getBlockX() - entityPos.getBlockX());
        // This is the angle from the z axis: x=3, z=4 gives asin(0.6), about 36.87 degrees. When x
        // and z are both 0 this is NaN, but that case falls to the z==0 branch below, which sets
        // yaw 90.
        float degree = (float) Math.toDegrees(Math.asin(x / Math.sqrt(Math.pow(x, 2.0D) + Math.pow(z, 2.0D))));

        float yaw = 0.0F;
        // Maps each quadrant to a yaw. For dz>0 and dx>0 with x=3 and z=4, the yaw is 360-36.87 =
        // 323.13.
        if (lookPos.getBlockZ() - entityPos.getBlockZ() > 0 && lookPos.getBlockX() - entityPos.getBlockX() > 0) {
            yaw = 360.0F - degree;
        } else if (lookPos.getBlockZ() - entityPos.getBlockZ() < 0 && lookPos.getBlockX() - entityPos.getBlockX() > 0) {
            yaw = 180.0F + degree;
        } else if (lookPos.getBlockZ() - entityPos.getBlockZ() < 0 && lookPos.getBlockX() - entityPos.getBlockX() < 0) {
            yaw = 180.0F - degree;
        } else if (lookPos.getBlockZ() - entityPos.getBlockZ() > 0 && lookPos.getBlockX() - entityPos.getBlockX() < 0) {
            yaw = degree;
        } else if (lookPos.getBlockZ() - entityPos.getBlockZ() == 0) {
            if (lookPos.getBlockX() - entityPos.getBlockX() > 0) {
                yaw = 270.0F;
            } else {
                yaw = 90.0F;
            }
        } else if (lookPos.getBlockX() - entityPos.getBlockX() == 0) {
            if (lookPos.getBlockZ() - entityPos.getBlockZ() > 0) {
                yaw = 0.0F;
            } else {
                yaw = -180.0F;
            }
        }
        entityPos.setYaw(yaw);
        int y = Math.abs(lookPos.getBlockY() - entityPos.getBlockY());
        // Pitch is the elevation angle over the full distance and is negative when the target is
        // higher, as a negative pitch looks up. With x=3, z=4, y=5, it is asin(5/√50) = 45, so -45.
        degree = (float) Math.toDegrees(Math.asin(y / Math.sqrt(Math.pow(x, 2.0D) + Math.pow(z, 2.0D) + Math.pow(y, 2.0D))));
        float pitch = 0.0F;
        if (lookPos.getBlockY() - entityPos.getBlockY() > 0) {
            pitch -= degree;
        } else if (lookPos.getBlockY() - entityPos.getBlockY() < 0) {
            pitch += degree;
        } else {
            pitch = 0.0F;
        }
        entityPos.setPitch(pitch);
        IScheduler.teleport(livingEntity, entityPos);
    }
}
