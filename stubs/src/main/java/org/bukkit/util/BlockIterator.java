/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package org.bukkit.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * The blocks a ray passes through, in order, from a place along its facing (raised by yOffset) up to maxDistance
 * blocks: a voxel walk that steps each time into the next block the ray enters.
 */
public class BlockIterator implements Iterator<Block> {
    private final World world;
    private final double[] step = new double[3];
    private final double[] delta = new double[3];
    private final double[] next = new double[3];
    private final int[] block = new int[3];
    private final double maxDistance;
    private boolean started;

    public BlockIterator(Location start, double yOffset, int maxDistance) {
        this.world = start.getWorld();
        this.maxDistance = maxDistance;
        Vector direction = start.getDirection();
        double[] origin = {start.getX(), start.getY() + yOffset, start.getZ()};
        double[] dir = {direction.getX(), direction.getY(), direction.getZ()};
        for (int axis = 0; axis < 3; axis++) {
            block[axis] = (int) Math.floor(origin[axis]);
            step[axis] = Math.signum(dir[axis]);
            delta[axis] = dir[axis] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dir[axis]);
            double edge = dir[axis] > 0 ? block[axis] + 1 - origin[axis] : origin[axis] - block[axis];
            next[axis] = dir[axis] == 0 ? Double.POSITIVE_INFINITY : edge * delta[axis];
        }
    }

    @Override
    public boolean hasNext() {
        return !started || Math.min(next[0], Math.min(next[1], next[2])) <= maxDistance;
    }

    @Override
    public Block next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        if (started) {
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            block[axis] += (int) step[axis];
            next[axis] += delta[axis];
        }
        started = true;
        return world.getBlockAt(block[0], block[1], block[2]);
    }
}
