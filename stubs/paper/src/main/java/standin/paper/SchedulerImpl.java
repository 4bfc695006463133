// Stand-in server internals: the scheduler; a main thread ticks 20 times a second and runs sync tasks, async tasks run on a pool
package standin.paper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class SchedulerImpl implements BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger(1);
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final ConcurrentLinkedQueue<Runnable> mainQueue = new ConcurrentLinkedQueue<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Async task");
        t.setDaemon(true);
        return t;
    });
    private final Logger logger;
    private final Thread mainThread;
    private volatile boolean running = true;
    private volatile long currentTick;

    public SchedulerImpl(Logger logger) {
        this.logger = logger;
        this.mainThread = new Thread(this::loop, "Server thread");
        mainThread.setDaemon(true);
        mainThread.start();
    }

    private void loop() {
        long next = System.nanoTime();
        while (running) {
            tick();
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(sleep);
                } catch (InterruptedException e) {
                    return;
                }
            } else {
                next = System.nanoTime();
            }
        }
    }

    private void tick() {
        currentTick++;
        Runnable r;
        while ((r = mainQueue.poll()) != null) r.run();
        for (Task task : tasks) {
            if (task.cancelled) {
                tasks.remove(task);
                continue;
            }
            if (task.nextRun > currentTick) continue;
            if (task.period > 0) task.nextRun = currentTick + task.period;
            else tasks.remove(task);
            if (task.sync) task.execute();
            else async.execute(task::execute);
        }
    }

    public boolean isMainThread() {
        return Thread.currentThread() == mainThread;
    }

    /** Runs the job on the main thread (at once when already on it) and waits for its result. */
    public <T> T callSync(Callable<T> job) {
        if (isMainThread() || !running) {
            try {
                return job.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        FutureTask<T> future = new FutureTask<>(job);
        mainQueue.add(future);
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException re) throw re;
            if (e.getCause() instanceof Error er) throw er;
            throw new RuntimeException(e.getCause());
        }
    }

    /** Runs the job on an async pool thread and waits for it. */
    public void callAsync(Runnable job) {
        try {
            async.submit(job).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException re) throw re;
            throw new RuntimeException(e.getCause());
        }
    }

    public void shutdown() {
        running = false;
        tasks.forEach(t -> t.cancelled = true);
        tasks.clear();
        try {
            mainThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        async.shutdown();
        try {
            async.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private BukkitTask add(Plugin plugin, Runnable runnable, long delay, long period, boolean sync) {
        if (plugin == null || runnable == null) throw new IllegalArgumentException("Plugin and task cannot be null");
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task task = new Task(ids.getAndIncrement(), plugin, runnable, sync, period);
        task.nextRun = currentTick + Math.max(1, delay);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(plugin, task, 0, -1, true);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task, delay, -1, true);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, delay, Math.max(1, period), true);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return add(plugin, task, 0, -1, false);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task, delay, -1, false);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, delay, Math.max(1, period), false);
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(t -> t.plugin == plugin).forEach(Task::cancel);
    }

    private final class Task implements BukkitTask {
        private final int id;
        private final Plugin plugin;
        private final Runnable runnable;
        private final boolean sync;
        private final long period;
        private volatile long nextRun;
        private volatile boolean cancelled;
        private final Object running = new Object();

        Task(int id, Plugin plugin, Runnable runnable, boolean sync, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
        }

        void execute() {
            synchronized (running) {
                if (cancelled) return;
                try {
                    runnable.run();
                } catch (Throwable t) {
                    logger.log(Level.WARNING, "Task #" + id + " for " + plugin.getDescription().getFullName() + " generated an exception", t);
                }
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }
    }
}
