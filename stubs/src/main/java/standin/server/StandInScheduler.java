/* Stand-in: part of the in-memory Bukkit server used to build and run YukiNoaAPI here (not the real API). */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Tasks counted in ticks of the main thread's loop; sync ones run on that thread, async ones on a pool. */
public final class StandInScheduler implements BukkitScheduler {
    private final Map<Integer, Task> tasks = new ConcurrentSkipListMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Scheduler async");
        thread.setDaemon(true);
        return thread;
    });
    private final Logger logger;
    private volatile long currentTick;

    public StandInScheduler(Logger logger) {
        this.logger = logger;
    }

    /** One tick of the main thread: runs the sync tasks that are due and hands the due async ones to the pool. */
    void tick() {
        long now = ++currentTick;
        List<Task> due = new ArrayList<>();
        for (Task task : tasks.values()) {
            if (task.nextTick <= now) {
                due.add(task);
            }
        }
        for (Task task : due) {
            if (task.period > 0) {
                task.nextTick = now + task.period;
            } else {
                tasks.remove(task.id);
            }
            if (task.sync) {
                task.run();
            } else {
                pool.execute(task::run);
            }
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (plugin == null || runnable == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        // A disabled plug-in gets IllegalStateException here. Bukkit's scheduler throws
        // IllegalPluginAccessException instead, which a catch of IllegalStateException does not
        // catch.
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled: " + plugin.getName());
        }
        Task task = new Task(ids.incrementAndGet(), plugin, runnable, sync, currentTick + Math.max(delay, 1), period);
        tasks.put(task.id, task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period is raised to 1 here, so the task repeats every tick. Bukkit's
        // scheduler treats a negative period as no repeat and only turns a period of 0 into 1.
        return schedule(plugin, task, true, delay, Math.max(period, 1));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, 0);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, Math.max(period, 1));
    }

    @Override
    public void cancelTask(int taskId) {
        Task task = tasks.remove(taskId);
        if (task != null) {
            task.cancelled = true;
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.values().stream().filter(task -> task.owner == plugin).forEach(Task::cancel);
    }

    private final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final boolean sync;
        private final long period;
        private volatile long nextTick;
        private volatile boolean cancelled;

        private Task(int id, Plugin owner, Runnable runnable, boolean sync, long nextTick, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.nextTick = nextTick;
            this.period = period;
        }

        private void run() {
            if (cancelled) {
                return;
            }
            try {
                runnable.run();
            } catch (Throwable e) {
                logger.log(Level.WARNING, "Task #" + id + " for " + owner.getName() + " generated an exception", e);
            }
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }
    }
}
