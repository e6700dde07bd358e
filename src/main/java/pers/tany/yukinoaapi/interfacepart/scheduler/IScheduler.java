/*
 * Public static entry points that normalise their arguments and delegate to FoliaBridge, which
 * picks the Folia or Bukkit path. One-shot methods wrap their Runnable and pass period -1. Timer
 * methods clamp the period to at least 1 tick, so a zero or negative period still repeats every
 * tick. Overloads without a retired parameter pass null.
 */
package pers.tany.yukinoaapi.interfacepart.scheduler;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.Plugin;

/**
 * Scheduling facade that runs on both Folia (threaded-region schedulers) and
 * plain Bukkit/Paper/Spigot (converted to {@code BukkitRunnable}).
 *
 * <p>Folia forbids touching Bukkit API from the wrong thread, so each method
 * picks the scheduler that owns the relevant region:</p>
 * <ul>
 *     <li>{@link #runGlobal} / {@link #runGlobalTimer} - non-region, world-less state</li>
 *     <li>{@link #runAtEntity} - per-entity tasks</li>
 *     <li>{@link #runAtLocation} - per-chunk/block tasks</li>
 *     <li>{@link #runAsync} - off the server threads (no Bukkit-thread API)</li>
 * </ul>
 *
 * <p>Every method returns a {@link Task} that can be cancelled. For repeating
 * tasks the {@link Task} handed to the body is the same handle, so a body can
 * self-cancel when its work is done:</p>
 * <pre>{@code
 * IScheduler.runGlobalTimer(plugin, task -> {
 *     if (done) { task.cancel(); return; }
 *     doWork();
 * }, 0, 20);
 * }</pre>
 *
 * <p>On Folia the scheduler objects are resolved by reflection so this module
 * keeps compiling and running on servers without Folia.</p>
 */
public interface IScheduler {

    /** A cancellable handle for a scheduled task. */
    interface Task {
        /** Cancels this task. Safe to call repeatedly. */
        void cancel();

        /**
         * True after cancel has been called on this handle, or when a Folia entity scheduler
         * refused the task. Cancellation through cancelTasks does not set it.
         */
        boolean isCancelled();
    }

    /** @return {@code true} when running on Folia; otherwise plain Bukkit/Paper/Spigot. */
    static boolean isFolia() {
        // Reading this triggers FoliaBridge's class initialization, which throws if Folia is
        // detected but its API lookup fails.
        return FoliaBridge.FOLIA;
    }

    // -- Global region (world-less / cross-region state) -----------------------

    static Task runGlobal(Plugin plugin, Runnable task) {
        // Delay 0 and period -1 select the immediate one-shot branch.
        return FoliaBridge.global(plugin, FoliaBridge.wrap(task), 0L, -1L);
    }

    static Task runGlobalLater(Plugin plugin, Runnable task, long delayTicks) {
        // A delayTicks of 0 or less behaves like runGlobal. A positive value runs once after that
        // many ticks.
        return FoliaBridge.global(plugin, FoliaBridge.wrap(task), delayTicks, -1L);
    }

    static Task runGlobalTimer(Plugin plugin, Consumer<Task> task, long delayTicks, long periodTicks) {
        // A periodTicks of 0 becomes 1, so the timer keeps repeating. delayTicks is clamped later,
        // to at least 1 on Folia and at least 0 on Bukkit.
        return FoliaBridge.global(plugin, task, delayTicks, Math.max(1L, periodTicks));
    }

    // -- Per-entity (on Folia, runs on the entity's region) --------------------

    static Task runAtEntity(Plugin plugin, Entity entity, Runnable task) {
        // With no retired callback, a task the Folia entity scheduler refuses only yields a
        // cancelled handle.
        return FoliaBridge.entity(plugin, entity, FoliaBridge.wrap(task), null, 0L, -1L);
    }

    /**
     * On Folia, retired runs inline on the calling thread when the entity scheduler refuses the
     * task. On Bukkit it is never run.
     */
    static Task runAtEntityLater(Plugin plugin, Entity entity, Runnable task,
                                 @Nullable Runnable retired, long delayTicks) {
        return FoliaBridge.entity(plugin, entity, FoliaBridge.wrap(task), retired, delayTicks, -1L);
    }

    static Task runAtEntityLater(Plugin plugin, Entity entity, Runnable task, long delayTicks) {
        return FoliaBridge.entity(plugin, entity, FoliaBridge.wrap(task), null, delayTicks, -1L);
    }

    static Task runAtEntityTimer(Plugin plugin, Entity entity, Consumer<Task> task,
                                 @Nullable Runnable retired, long delayTicks, long periodTicks) {
        // Same period clamping as runGlobalTimer. The body receives the returned handle and can
        // cancel itself.
        return FoliaBridge.entity(plugin, entity, task, retired, delayTicks, Math.max(1L, periodTicks));
    }

    static Task runAtEntityTimer(Plugin plugin, Entity entity, Consumer<Task> task,
                                 long delayTicks, long periodTicks) {
        return FoliaBridge.entity(plugin, entity, task, null, delayTicks, Math.max(1L, periodTicks));
    }

    // -- Per-location (regionized world access) --------------------------------

    static Task runAtLocation(Plugin plugin, Location location, Runnable task) {
        // On Bukkit the location is ignored and the task runs on the primary thread.
        return FoliaBridge.region(plugin, location, FoliaBridge.wrap(task), 0L, -1L);
    }

    static Task runAtLocationLater(Plugin plugin, Location location, Runnable task, long delayTicks) {
        return FoliaBridge.region(plugin, location, FoliaBridge.wrap(task), delayTicks, -1L);
    }

    static Task runAtLocationTimer(Plugin plugin, Location location, Consumer<Task> task,
                                   long delayTicks, long periodTicks) {
        return FoliaBridge.region(plugin, location, task, delayTicks, Math.max(1L, periodTicks));
    }

    // -- Async (off server threads; no Bukkit API) -----------------------------

    static Task runAsync(Plugin plugin, Runnable task) {
        // On Bukkit this becomes runTaskAsynchronously. On Folia it becomes runNow on the async
        // scheduler.
        return FoliaBridge.async(plugin, FoliaBridge.wrap(task), 0L, -1L);
    }

    static Task runAsyncLater(Plugin plugin, Runnable task, long delayTicks) {
        // On Folia, ticks are converted at 50 ms each, so delayTicks 40 waits 2000 ms. Bukkit
        // keeps ticks.
        return FoliaBridge.async(plugin, FoliaBridge.wrap(task), delayTicks, -1L);
    }

    static Task runAsyncTimer(Plugin plugin, Consumer<Task> task, long delayTicks, long periodTicks) {
        return FoliaBridge.async(plugin, task, delayTicks, Math.max(1L, periodTicks));
    }

    // -- Plugin lifecycle ------------------------------------------------------

    /**
     * Cancels this plugin's global and async tasks on Folia, and all of its
     * tasks otherwise. On Folia, entity and region tasks are not cancelled.
     */
    static void cancelTasks(Plugin plugin) {
        FoliaBridge.cancelAll(plugin);
    }

    // -- Region/thread-safe world mutation -------------------------------------

    /**
     * Teleports an entity. Returns a future because on Folia the teleport
     * completes asynchronously.
     */
    static CompletableFuture<Boolean> teleport(Entity entity, Location location,
                                               PlayerTeleportEvent.TeleportCause cause) {
        return FoliaBridge.teleport(entity, location, cause);
    }

    static CompletableFuture<Boolean> teleport(Entity entity, Location location) {
        // Defaults the cause to PLUGIN and otherwise matches the three-argument overload.
        return FoliaBridge.teleport(entity, location, PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    /**
     * @return {@code true} if the calling thread owns the entity's region, i.e.
     *         it is safe to mutate the entity without scheduling. On plain
     *         Bukkit this is the primary thread.
     */
    static boolean isOwnedByCurrentRegion(Entity entity) {
        return FoliaBridge.owns(entity);
    }

    /**
     * On Bukkit this returns the same as the entity form, since both only test for the primary
     * thread.
     */
    static boolean isOwnedByCurrentRegion(Location location) {
        return FoliaBridge.owns(location);
    }
}
