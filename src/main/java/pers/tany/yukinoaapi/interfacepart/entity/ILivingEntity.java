/*
 * Clamps and sets a living entity's health. Also collects living entities by walking blocks along
 * an entity's eye direction and scanning the chunks those blocks fall in.
 */
package pers.tany.yukinoaapi.interfacepart.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.BlockIterator;

public interface ILivingEntity {
    static void setEntityHealth(LivingEntity entity, double health) {
        // Invalid entities are left untouched. Otherwise health is clamped to [0, max], so with
        // max 20, 25 becomes 20 and -3 becomes 0.
        if (entity.isValid()) {
            if (health > entity.getMaxHealth()) {
                health = entity.getMaxHealth();
            }
            if (health < 0) {
                health = 0;
            }
            entity.setHealth(health);
        }
    }

    static List<LivingEntity> getEntityLookingAt(LivingEntity looker) {
        Set<Chunk> chunks = new HashSet<>();
        // The range is the view distance in chunks times 16 blocks, so 10 chunks gives 160 blocks.
        // The set keeps each chunk once.
        BlockIterator blockIterator = new BlockIterator(looker.getEyeLocation(), 0, Bukkit.getServer().getViewDistance() * 16);
        while (blockIterator.hasNext()) {
            chunks.add(blockIterator.next().getChunk());
        }

        List<LivingEntity> entities = new ArrayList<>();
        for (Chunk chunk : chunks) {
            for (Entity entity : chunk.getEntities()) {
                // Every living entity in those chunks with line of sight qualifies, not only
                // entities on the ray, except the looker itself. The set makes the list order
                // unspecified.
                if (entity instanceof LivingEntity && entity != looker && looker.hasLineOfSight(entity)) {
                    entities.add((LivingEntity) entity);
                }
            }
        }
        return entities;
    }

    static List<LivingEntity> getEntityLookingAt(LivingEntity looker, int scan) {
        Set<Chunk> chunks = new HashSet<>();
        // Same as above, except that scan is the maximum block distance.
        BlockIterator blockIterator = new BlockIterator(looker.getEyeLocation(), 0, scan);
        while (blockIterator.hasNext()) {
            chunks.add(blockIterator.next().getChunk());
        }

        List<LivingEntity> entities = new ArrayList<>();
        for (Chunk chunk : chunks) {
            for (Entity entity : chunk.getEntities()) {
                if (entity instanceof LivingEntity && entity != looker && looker.hasLineOfSight(entity)) {
                    entities.add((LivingEntity) entity);
                }
            }
        }
        return entities;
    }
}
