/*
 * Declares one callback, unLoad, that is handed a Bukkit Plugin.
 */
package cz.lorvivex.blibs.spigot.listeners;

import org.bukkit.plugin.Plugin;

public interface Unload {
    void unLoad(Plugin plugin);
}
