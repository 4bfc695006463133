/*
 * Bridges join and quit events to the online-time manager, so a player's stored time is loaded
 * when they join and written back when they leave.
 */
package cz.lorvivex.blibs.spigot.modules.onlinetime;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class OnlineTimeListener implements Listener {

    private final OnlineTimeManager manager;

    public OnlineTimeListener(OnlineTimeManager manager) {
        this.manager = manager;
    }

    /**
     * LOWEST priority runs before the other join listeners, so the database load starts as early
     * as possible.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void join(PlayerJoinEvent e) {
        manager.load(e.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void quit(PlayerQuitEvent e) {
        // A player whose load never completed has no entry, and save then does nothing.
        manager.save(e.getPlayer().getUniqueId());
    }

}
