// Stands in for the unserved Discord bot helper's ThreadHandle: the one thread a Bot handles its events on.
package com.tjplaysnow.discord.object;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadHandle {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Discord bot");
        thread.setDaemon(true);
        return thread;
    });

    void addTask(Runnable task) {
        executor.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    void stop() {
        executor.shutdown();
    }
}
