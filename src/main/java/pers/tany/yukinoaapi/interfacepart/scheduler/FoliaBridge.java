/*
 * Detects Folia once, at class load, by probing for a class that only Folia has. When Folia is
 * present, it then looks up the scheduler, teleport and ownership methods by reflection and stores
 * them in static fields. Each scheduling entry point branches on FOLIA. On Folia it picks the
 * timer, immediate or delayed variant from delay and period and invokes it through call. Otherwise
 * it falls back to bukkit, which schedules a BukkitRunnable. The handle returned to the caller is
 * the same object passed to the task body, so a repeating body can cancel itself.
 */
package pers.tany.yukinoaapi.interfacepart.scheduler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Resolves the Folia scheduler API reflectively at class-init so this module
 * contains no Folia symbols at all. On Folia it delegates to the
 * threaded-region schedulers; on a plain Bukkit/Paper/Spigot server it
 * submits a {@link BukkitRunnable} instead.
 */
final class FoliaBridge {

    /**
     * Set once in the static block. If Folia is detected but a later lookup fails, initialization
     * throws instead of leaving this true with null methods.
     */
    static final boolean FOLIA;

    /**
     * These reflected methods stay null on non-Folia servers, where every caller returns through
     * the Bukkit branch before using them.
     */
    private static Method getGlobal;
    private static Method getRegion;
    private static Method getAsync;
    private static Method getEntityScheduler;
    private static Method globalRun;
    private static Method globalDelayed;
    private static Method globalTimer;
    private static Method globalCancel;
    private static Method regionRun;
    private static Method regionDelayed;
    private static Method regionTimer;
    private static Method entityRun;
    private static Method entityDelayed;
    private static Method entityTimer;
    private static Method asyncNow;
    private static Method asyncDelayed;
    private static Method asyncTimer;
    private static Method asyncCancel;
    private static Method taskCancel;
    private static Method teleportAsync;
    private static Method ownsEntity;
    private static Method ownsLocation;

    static {
        boolean folia;
        try {
            // Only whether the class loads matters. A missing class means a plain Bukkit-family
            // server.
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            folia = true;
        } catch (ClassNotFoundException e) {
            folia = false;
        }
        if (folia) {
            try {
                String pkg = "io.papermc.paper.threadedregions.scheduler.";
                Class<?> globalRegionScheduler = Class.forName(pkg + "GlobalRegionScheduler");
                Class<?> regionScheduler = Class.forName(pkg + "RegionScheduler");
                Class<?> entityScheduler = Class.forName(pkg + "EntityScheduler");
                Class<?> asyncScheduler = Class.forName(pkg + "AsyncScheduler");
                Class<?> scheduledTask = Class.forName(pkg + "ScheduledTask");
                // getMethod needs the exact parameter types, so a signature that differs on the
                // running server raises NoSuchMethodException, which is caught below.
                getGlobal = Server.class.getMethod("getGlobalRegionScheduler");
                getRegion = Server.class.getMethod("getRegionScheduler");
                getAsync = Server.class.getMethod("getAsyncScheduler");
                getEntityScheduler = Entity.class.getMethod("getScheduler");
                globalRun = globalRegionScheduler.getMethod("run", Plugin.class, Consumer.class);
                globalDelayed = globalRegionScheduler.getMethod("runDelayed", Plugin.class, Consumer.class, long.class);
                globalTimer = globalRegionScheduler.getMethod("runAtFixedRate", Plugin.class, Consumer.class, long.class,
                        long.class);
                globalCancel = globalRegionScheduler.getMethod("cancelTasks", Plugin.class);
                regionRun = regionScheduler.getMethod("run", Plugin.class, Location.class, Consumer.class);
                regionDelayed = regionScheduler.getMethod("runDelayed", Plugin.class, Location.class, Consumer.class,
                        long.class);
                regionTimer = regionScheduler.getMethod("runAtFixedRate", Plugin.class, Location.class, Consumer.class,
                        long.class, long.class);
                // The entity scheduler methods take a Runnable retired callback as their third
                // argument, after the task consumer.
                entityRun = entityScheduler.getMethod("run", Plugin.class, Consumer.class, Runnable.class);
                entityDelayed = entityScheduler.getMethod("runDelayed", Plugin.class, Consumer.class, Runnable.class,
                        long.class);
                entityTimer = entityScheduler.getMethod("runAtFixedRate", Plugin.class, Consumer.class, Runnable.class,
                        long.class, long.class);
                asyncNow = asyncScheduler.getMethod("runNow", Plugin.class, Consumer.class);
                asyncDelayed = asyncScheduler.getMethod("runDelayed", Plugin.class, Consumer.class, long.class,
                        TimeUnit.class);
                asyncTimer = asyncScheduler.getMethod("runAtFixedRate", Plugin.class, Consumer.class, long.class,
                        long.class, TimeUnit.class);
                asyncCancel = asyncScheduler.getMethod("cancelTasks", Plugin.class);
                taskCancel = scheduledTask.getMethod("cancel");
                teleportAsync = Entity.class.getMethod("teleportAsync", Location.class,
                        PlayerTeleportEvent.TeleportCause.class);
                // isOwnedByCurrentRegion is overloaded, so each overload is resolved separately by
                // its parameter type.
                ownsEntity = Server.class.getMethod("isOwnedByCurrentRegion", Entity.class);
                ownsLocation = Server.class.getMethod("isOwnedByCurrentRegion", Location.class);
            } catch (ReflectiveOperationException e) {
                // Fails class initialization, so every later use of this class errors instead of
                // invoking a null method.
                throw new IllegalStateException("Folia scheduler API not found", e);
            }
        }
        FOLIA = folia;
    }

    private FoliaBridge() {
    }

    /**
     * Adapts a plain Runnable to the consumer shape. The handle passed in is ignored, so a
     * one-shot Runnable cannot reach its own handle.
     */
    static Consumer<IScheduler.Task> wrap(Runnable task) {
        return t -> task.run();
    }

    /**
     * Chooses the variant from the numbers. A period above zero means a fixed-rate timer.
     * Otherwise a delay of zero or less runs once with no delay, and a positive delay runs once
     * after that many ticks. Folia's timer is given a first delay of at least 1, so delay 0 with
     * period 20 first runs after 1 tick and then every 20.
     */
    static IScheduler.Task global(Plugin plugin, Consumer<IScheduler.Task> task, long delay, long period) {
        if (!FOLIA) {
            return bukkit(plugin, task, delay, period, false);
        }
        // The handle is created before the scheduler call so the body can use it even if it runs
        // before set stores the ScheduledTask.
        FoliaTask handle = new FoliaTask();
        Object scheduler = call(getGlobal, Bukkit.getServer());
        Consumer<Object> body = handle.body(task);
        if (period > 0) {
            handle.set(call(globalTimer, scheduler, plugin, body, Math.max(1L, delay), period));
        } else if (delay <= 0) {
            handle.set(call(globalRun, scheduler, plugin, body));
        } else {
            handle.set(call(globalDelayed, scheduler, plugin, body, delay));
        }
        return handle;
    }

    /**
     * Same delay and period rules as global, but scheduled on the region that owns location.
     */
    static IScheduler.Task region(Plugin plugin, Location location, Consumer<IScheduler.Task> task,
                                  long delay, long period) {
        if (!FOLIA) {
            return bukkit(plugin, task, delay, period, false);
        }
        FoliaTask handle = new FoliaTask();
        Object scheduler = call(getRegion, Bukkit.getServer());
        Consumer<Object> body = handle.body(task);
        if (period > 0) {
            handle.set(call(regionTimer, scheduler, plugin, location, body, Math.max(1L, delay), period));
        } else if (delay <= 0) {
            handle.set(call(regionRun, scheduler, plugin, location, body));
        } else {
            handle.set(call(regionDelayed, scheduler, plugin, location, body, delay));
        }
        return handle;
    }

    /**
     * Same branching as global, but on the entity's own scheduler. retired may be null and is
     * passed to that scheduler unchanged.
     */
    static IScheduler.Task entity(Plugin plugin, Entity entity, Consumer<IScheduler.Task> task,
                                  Runnable retired, long delay, long period) {
        if (!FOLIA) {
            // A vanilla Bukkit server has no entity region to retire from.
            return bukkit(plugin, task, delay, period, false);
        }
        FoliaTask handle = new FoliaTask();
        Object scheduler = call(getEntityScheduler, entity);
        Consumer<Object> body = handle.body(task);
        Object result;
        if (period > 0) {
            result = call(entityTimer, scheduler, plugin, body, retired, Math.max(1L, delay), period);
        } else if (delay <= 0) {
            result = call(entityRun, scheduler, plugin, body, retired);
        } else {
            result = call(entityDelayed, scheduler, plugin, body, retired, delay);
        }
        // A previously-retired entity cannot accept new tasks; run the retired
        // callback inline so the caller can clean up instead of waiting forever.
        if (result == null) {
            // The handle is marked cancelled with no task stored, so isCancelled reports true and
            // a later cancel invokes nothing.
            handle.cancelled = true;
            if (retired != null) {
                retired.run();
            }
        } else {
            handle.set(result);
        }
        return handle;
    }

    /**
     * Folia's async scheduler takes wall-clock time, so ticks are converted at 50 ms each. Delay 2
     * becomes 100 ms and period 20 becomes 1000 ms. The timer's first delay is clamped to at least
     * 1 ms, so delay 0 becomes 1 ms.
     */
    static IScheduler.Task async(Plugin plugin, Consumer<IScheduler.Task> task, long delay, long period) {
        if (!FOLIA) {
            return bukkit(plugin, task, delay, period, true);
        }
        FoliaTask handle = new FoliaTask();
        Object scheduler = call(getAsync, Bukkit.getServer());
        Consumer<Object> body = handle.body(task);
        if (period > 0) {
            handle.set(call(asyncTimer, scheduler, plugin, body,
                    Math.max(1L, delay * 50L), period * 50L, TimeUnit.MILLISECONDS));
        } else if (delay <= 0) {
            handle.set(call(asyncNow, scheduler, plugin, body));
        } else {
            handle.set(call(asyncDelayed, scheduler, plugin, body, delay * 50L, TimeUnit.MILLISECONDS));
        }
        return handle;
    }

    /**
     * On Folia it fetches the global and async schedulers again and cancels this plugin's tasks on
     * each. A handle stopped this way still reports isCancelled false, since only its own cancel
     * sets the flag.
     */
    static void cancelAll(Plugin plugin) {
        if (!FOLIA) {
            // Only this plugin's tasks; other plugins keep running.
            Bukkit.getScheduler().cancelTasks(plugin);
            return;
        }
        call(globalCancel, call(getGlobal, Bukkit.getServer()), plugin);
        call(asyncCancel, call(getAsync, Bukkit.getServer()), plugin);
        // Region and entity tasks are not cancelled here.
    }

    /**
     * On Bukkit the teleport runs on the calling thread and its result is wrapped in an already
     * completed future. On Folia the future comes from teleportAsync.
     */
    static CompletableFuture<Boolean> teleport(Entity entity, Location location,
                                               PlayerTeleportEvent.TeleportCause cause) {
        if (!FOLIA) {
            return CompletableFuture.completedFuture(entity.teleport(location, cause));
        }
        // The reflective invoke returns Object, so the cast to the Boolean future cannot be
        // checked.
        @SuppressWarnings("unchecked")
        CompletableFuture<Boolean> future =
                (CompletableFuture<Boolean>) call(teleportAsync, entity, location, cause);
        return future;
    }

    /**
     * Without regions, ownership reduces to being on the primary server thread, for an entity and
     * a location alike.
     */
    static boolean owns(Entity entity) {
        if (!FOLIA) {
            return Bukkit.isPrimaryThread();
        }
        return (boolean) call(ownsEntity, Bukkit.getServer(), entity);
    }

    static boolean owns(Location location) {
        if (!FOLIA) {
            return Bukkit.isPrimaryThread();
        }
        return (boolean) call(ownsLocation, Bukkit.getServer(), location);
    }

    // -------------------------------------------------------------------------
    // Plain Bukkit / Paper / Spigot path
    // -------------------------------------------------------------------------

    private static IScheduler.Task bukkit(Plugin plugin, Consumer<IScheduler.Task> task,
                                          long delay, long period, boolean async) {
        // The handle is created first and captured by the anonymous runnable. runnable is stored
        // before any scheduling, so cancel finds it set once bukkit returns.
        final BukkitTaskHandle handle = new BukkitTaskHandle();
        BukkitRunnable runnable = new BukkitRunnable() {
            @Override
            public void run() {
                // A run that starts after cancel has set the flag returns without calling the
                // body.
                if (handle.cancelled) {
                    return;
                }
                task.accept(handle);
            }
        };
        handle.runnable = runnable;
        // Same choice as the Folia path, but the Bukkit timer accepts a zero first delay, so a
        // negative delay is clamped to 0 rather than 1.
        if (period > 0) {
            if (async) {
                runnable.runTaskTimerAsynchronously(plugin, Math.max(0L, delay), period);
            } else {
                runnable.runTaskTimer(plugin, Math.max(0L, delay), period);
            }
        } else if (delay <= 0) {
            if (async) {
                runnable.runTaskAsynchronously(plugin);
            } else {
                runnable.runTask(plugin);
            }
        } else if (async) {
            runnable.runTaskLaterAsynchronously(plugin, delay);
        } else {
            runnable.runTaskLater(plugin, delay);
        }
        return handle;
    }

    /**
     * Unwraps InvocationTargetException so the target's own RuntimeException or Error propagates
     * unchanged. Checked causes and access failures become IllegalStateException.
     */
    private static Object call(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Cancellable handle for a BukkitRunnable-backed task. */
    private static final class BukkitTaskHandle implements IScheduler.Task {
        /**
         * Volatile because cancel may run on one thread while an async run reads the flag on
         * another.
         */
        private volatile boolean cancelled;
        private BukkitRunnable runnable;

        @Override
        public void cancel() {
            // The flag is set first, so a run already dispatched still returns early even when
            // runnable.cancel cannot stop it.
            cancelled = true;
            try {
                runnable.cancel();
            } catch (IllegalStateException ignored) {
                // never scheduled; cancel is a no-op
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    /**
     * Cancellable handle for a Folia {@code ScheduledTask}. The underlying task
     * object is unavailable until the scheduler call returns, but execution can
     * race ahead of that return on another region thread, so the handle records
     * a pending cancel and the task body checks it when it publishes itself.
     */
    private static final class FoliaTask implements IScheduler.Task {
        private volatile boolean cancelled;
        /**
         * Holds the Folia ScheduledTask once it is known, from set or from the body's first run,
         * whichever comes first.
         */
        private volatile Object task;

        Consumer<Object> body(Consumer<IScheduler.Task> task) {
            return scheduled -> {
                // Publishing the ScheduledTask from inside the run lets cancel reach it before the
                // scheduler call has returned to set.
                this.task = scheduled;
                // If cancel was called between scheduling and this first run, the task is
                // cancelled through the ScheduledTask and the body is skipped.
                if (cancelled) {
                    call(taskCancel, scheduled);
                    return;
                }
                task.accept(this);
            };
        }

        void set(Object scheduled) {
            // A null result is ignored so that a ScheduledTask the body has already published is
            // not overwritten.
            if (scheduled == null) {
                return;
            }
            this.task = scheduled;
            // Applies a cancel that arrived before the scheduler call returned.
            if (cancelled) {
                call(taskCancel, scheduled);
            }
        }

        @Override
        public void cancel() {
            // The flag is written before task is read. Since set and the body write task before
            // reading the flag, at least one side sees the other's write and cancels the
            // ScheduledTask.
            cancelled = true;
            Object scheduled = task;
            if (scheduled != null) {
                call(taskCancel, scheduled);
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
