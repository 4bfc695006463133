// Stand-in for the Paper API: org.bukkit.scheduler.BukkitTask
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {
    boolean isCancelled();

    void cancel();
}
