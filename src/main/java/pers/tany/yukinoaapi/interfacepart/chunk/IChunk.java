/*
 * Collects the square of chunks around a location's chunk and checks that square for players. Both
 * methods walk offsets from -range to range on each axis and reach each neighbour by moving a
 * clone of the location to the neighbour's block coordinates and asking that clone for its chunk.
 */
package pers.tany.yukinoaapi.interfacepart.chunk;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public interface IChunk {

    /**
     * 获取一个区块左右的区块，range为范围，如果一个区块左右有一个区块，那么range=1
     */
    static List<Chunk> getChunks(Location location , int range){
        List<Chunk> chunks = new ArrayList<>();
        for(int x = -range; x <= range; x++){
            for(int z = -range; z <= range; z++){
                Location l = location.clone();
                Chunk chunk = location.getChunk();
                // Chunk index times 16 gives a block coordinate; the offset is subtracted, but
                // because the range is symmetric the same (2·range+1)² chunks result, e.g. range 1
                // gives 9 chunks, the first at chunkX+1, chunkZ+1.
                l.setX(chunk.getX() * 16 - 16 * x);
                l.setZ(chunk.getZ() * 16 - 16 * z);
                chunks.add(l.getChunk());
            }
        }
        return chunks;
    }

    /**
     * 检测这范围内的区块是否有玩家
     */
    static boolean chunksHasPlayer(Location location , int range){
        List<Integer> xList = new ArrayList<>();
        List<Integer> zList = new ArrayList<>();
        for(int x = -range; x <= range; x++) xList.add(x);
        for(int z = -range; z <= range; z++) zList.add(z);
        boolean[] has = new boolean[]{false};
        xList.stream().forEach(xValue -> zList.stream().forEach(zValue -> {
            Location l = location.clone();
            Chunk chunk = location.getChunk();
            l.setX(chunk.getX() * 16 - 16 * xValue);
            l.setZ(chunk.getZ() * 16 - 16 * zValue);

            for (Entity entity : l.getChunk().getEntities()) {
                if (entity instanceof Player) {
                    // The flag is only ever set to true, so one player in any chunk of the square
                    // makes the result true; range 0 checks only the location's own chunk.
                    has[0] = true;
                    break;
                }
            }
        }));

        return has[0];
    }

}
