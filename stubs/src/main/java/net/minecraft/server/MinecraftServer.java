/* Stand-in: part of the in-memory server's internals that YukiNoaAPI's NMSUtil finds by reflection (not the real server). */
package net.minecraft.server;

/** The server's tick record: the stand-in server's loop writes each tick's duration into it. */
public class MinecraftServer {
    private static final MinecraftServer SERVER = new MinecraftServer();

    /** The durations of the last 100 ticks in nanoseconds, tick n at n % 100; 0 for a tick not yet run. */
    public final long[] tickTimes = new long[100];

    public static MinecraftServer getServer() {
        return SERVER;
    }
}
