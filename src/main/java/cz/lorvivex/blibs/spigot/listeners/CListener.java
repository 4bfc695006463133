/*
 * Pairs a Bukkit listener with the plugin that owns it and a name, and registers or unregisters it
 * with the server. Unless a name is given, the name is the listener's fully qualified class name.
 * ListenerHandler finds entries by that name, ignoring case.
 */
package cz.lorvivex.blibs.spigot.listeners;

import org.bukkit.Bukkit;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public class CListener {

    private final Plugin plugin;
    private final Listener listener;
    private final String name;

    public CListener(final Plugin plugin, final Listener listener) {
        // Two listeners of the same class get the same default name, so a lookup by name returns
        // whichever was added first.
        this.name = listener.getClass().getName();
        this.listener = listener;
        this.plugin = plugin;
    }

    public CListener(final Plugin plugin, final Listener listener, final String name) {
        this.name = name;
        this.listener = listener;
        this.plugin = plugin;
    }

    public void register() {
        Bukkit.getPluginManager().registerEvents(this.listener, this.plugin);
    }

    public void unregister() {
        // unregisterAll removes this listener's handlers from every event's handler list, not only
        // from one event.
        HandlerList.unregisterAll(this.listener);
    }

    public Plugin getPlugin() {
        return this.plugin;
    }

    public Listener getListener() {
        return this.listener;
    }

    public String getName() {
        return this.name;
    }

}
