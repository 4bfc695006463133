package cz.lorvivex.blibs.spigot.listeners;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * Tracks registered listeners so they can be found by name or removed per plugin.
 */
public class ListenerHandler {

    private final List<CListener> listeners = new ArrayList<>();

    /**
     * Adď posluchač do seznamu.
     *
     * @param plugin Plugin, který vlastní posluchač.
     * @param listener Posluchač.
     */
    public void addListener(final Plugin plugin, final Listener listener) {
        this.addListener(new CListener(plugin, listener));
    }

    /**
     * Adď vlastní posluchač do seznamu.
     *
     * @param plugin Plugin, který vlastní posluchač.
     * @param listener Posluchač.
     * @param name Vlastní název posluchače.
     */
    public void addListener(final Plugin plugin, final Listener listener, final String name) {
        this.addListener(new CListener(plugin, listener, name));
    }

    /**
     * Adď vlastní posluchač do seznamu.
     *
     * @param listener Vlastní posluchač.
     */
    public void addListener(final CListener listener) {
        // Registers with Bukkit before storing. The same listener added twice is registered and
        // stored twice.
        listener.register();
        this.listeners.add(listener);
    }

    /**
     * Odstraň posluchač ze seznamu.
     *
     * @param name Název posluchače.
     */
    public void removeListener(final String name) {
        // The name must match a held listener, because getListener returns null otherwise.
        this.removeListener(this.getListener(name));
    }

    /**
     * Odstraň vlastní posluchač ze seznamu.
     *
     * @param listener Vlastní posluchač.
     */
    public void removeListener(final CListener listener) {
        listener.unregister();
        this.listeners.remove(listener);
    }

    /**
     * Odstraní všechny posluchače pro plugin.
     *
     * @param plugin Plugin
     */
    public void removeListeners(final Plugin plugin) {
        // Iterates a copy, because removeListener changes the list during the loop. Plugins are
        // compared by identity.
        Lists.newArrayList(this.listeners).stream().filter(listener -> listener.getPlugin() == plugin).forEach(this::removeListener);
    }

    /**
     * Odstraní všechny posluchač ze seznamu.
     */
    public void removeListeners() {
        // Works on a copy so the live list can be emptied while iterating.
        Lists.newArrayList(this.listeners).forEach(this::removeListener);
    }

    /**
     * Získej vlastní posluchač podle jména.
     *
     * @param name Jméno vlastního posuchače.
     * @return Vlastní posluchač.
     */
    public CListener getListener(final String name) {
        // Case-insensitive match. When names repeat, the earliest added listener wins.
        return this.listeners.stream().filter(listener -> listener.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /**
     * Získej všechny vlastní posluchač ze seznamu.
     *
     * @return Kolekce vlastních posluchačů.
     */
    public Collection<CListener> getListeners() {
        // Returns the live list, so changes made by callers affect this handler.
        return this.listeners;
    }

}
