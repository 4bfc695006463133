// Stand-in for the Paper API: org.bukkit.event.HandlerList (the registered handlers of one event class)
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();
    private final List<RegisteredListener> handlers = new ArrayList<>();
    private volatile RegisteredListener[] baked = new RegisteredListener[0];

    public HandlerList() {
        ALL.add(this);
    }

    public synchronized void register(RegisteredListener listener) {
        // The same registered listener can be added twice here, unlike Bukkit, which throws
        // IllegalStateException.
        handlers.add(listener);
        bake();
    }

    public synchronized void unregister(Listener listener) {
        if (handlers.removeIf(r -> r.getListener() == listener)) bake();
    }

    public synchronized void unregister(Plugin plugin) {
        if (handlers.removeIf(r -> r.getPlugin() == plugin)) bake();
    }

    private void bake() {
        List<RegisteredListener> sorted = new ArrayList<>(handlers);
        sorted.sort(Comparator.comparing(RegisteredListener::getPriority));
        baked = sorted.toArray(new RegisteredListener[0]);
    }

    public RegisteredListener[] getRegisteredListeners() {
        return baked;
    }

    public static void unregisterAll(Listener listener) {
        ALL.forEach(h -> h.unregister(listener));
    }

    public static void unregisterAll(Plugin plugin) {
        ALL.forEach(h -> h.unregister(plugin));
    }
}
