/*
 * Reads the server's per-tick duration array by reflection and turns its average into milliseconds
 * per tick or ticks per second. Both methods repeat the same steps: invoke NMSUtil.getServer on
 * NMSUtil.minecraftServer, take the first public long[] field of the result, sum its entries and
 * divide by its length. Any reflection or arithmetic failure is caught, and 0 is returned.
 */
package pers.tany.yukinoaapi.interfacepart.server;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import pers.tany.yukinoaapi.util.NMSUtil;

/**
 * 服务器状态接口
 */
public interface IServerState {

    /**
     * 获取服务器mspt
     *
     * @return mspt
     */
    static double getMS() {
        try {
            final Class<?> minecraftServer = NMSUtil.minecraftServer;
            final Method getServer = NMSUtil.getServer;
            Field tickField = null;
            // Picks the first public field whose type is long[] ("[J" is the JVM name for long[]);
            // if there is none, tickField stays null and the later get throws, which is caught and
            // returns 0.
            for (final Field field : getServer.invoke(minecraftServer).getClass().getFields()) {
                if (field.getType().getName().equalsIgnoreCase("[J")) {
                    tickField = field;
                    break;
                }
            }
            long average = 0;
            for (final long tick : (long[])tickField.get(getServer.invoke(minecraftServer)))
                average += tick;
            // The server object and array are fetched again here, and integer division truncates;
            // an empty array divides by zero, which is caught and returns 0.
            average /= ((long[])tickField.get(getServer.invoke(minecraftServer))).length;
            // Scales the average by one millionth, so an average of 50,000,000 gives 50.0.
            return average * 0.000001;
        } catch (final Exception ex) {
            return 0;
        }
    }

    /**
     * 获取服务器tps
     *
     * @return tps
     */
    static double getTPS() {
        try {
            final Class<?> minecraftServer = NMSUtil.minecraftServer;
            final Method getServer = NMSUtil.getServer;
            Field tickField = null;
            for (final Field field : getServer.invoke(minecraftServer).getClass().getFields()) {
                if (field.getType().getName().equalsIgnoreCase("[J")) {
                    tickField = field;
                    break;
                }
            }
            long average = 0;
            for (final long tick : (long[])tickField.get(getServer.invoke(minecraftServer)))
                average += tick;
            average /= ((long[])tickField.get(getServer.invoke(minecraftServer))).length;
            // An average of 25,000,000 gives 25 ms, then 1000 / 25 = 40, capped to 20.0; an
            // average of 0 gives Infinity, which is also capped to 20.0.
            return Math.min(1000.0 / (average * 0.000001), 20.0);
        } catch (final Exception ex) {
            return 0;
        }
    }

}
