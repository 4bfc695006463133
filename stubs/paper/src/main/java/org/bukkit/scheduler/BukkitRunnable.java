// Stand-in for the Paper API: org.bukkit.scheduler.BukkitRunnable (a runnable that schedules and cancels itself)
package org.bukkit.scheduler;

import java.util.function.Function;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Schedules itself once through Bukkit.getScheduler() and cancels its own task as Paper's class
 * does, but it lacks Paper's runTask, getTaskId and isCancelled.
 */
public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized void cancel() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        task.cancel();
    }

    private synchronized BukkitTask schedule(Function<BukkitScheduler, BukkitTask> how) {
        if (task != null) throw new IllegalStateException("Already scheduled");
        task = how.apply(Bukkit.getScheduler());
        return task;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin) {
        return schedule(s -> s.runTaskAsynchronously(plugin, this));
    }

    public BukkitTask runTaskLater(Plugin plugin, long delay) {
        return schedule(s -> s.runTaskLater(plugin, this, delay));
    }

    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, long delay) {
        return schedule(s -> s.runTaskLaterAsynchronously(plugin, this, delay));
    }

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        return schedule(s -> s.runTaskTimer(plugin, this, delay, period));
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
        return schedule(s -> s.runTaskTimerAsynchronously(plugin, this, delay, period));
    }
}
