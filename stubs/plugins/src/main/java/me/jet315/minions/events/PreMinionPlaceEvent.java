// Stand-in for the JetsMinions plug-in's API: the event before a player places a minion
package me.jet315.minions.events;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PreMinionPlaceEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private final Location minionLocation;
    private boolean cancelled;

    public PreMinionPlaceEvent(Player player, Location minionLocation) {
        this.player = player;
        this.minionLocation = minionLocation;
    }

    public Player getPlayer() {
        return player;
    }

    public Location getMinionLocation() {
        return minionLocation;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
