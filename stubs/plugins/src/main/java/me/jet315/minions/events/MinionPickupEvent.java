// Stand-in for the JetsMinions plug-in's API: the event of a player picking up (or being given) a minion item
package me.jet315.minions.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class MinionPickupEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private final ItemStack minionItem;

    public MinionPickupEvent(Player player, ItemStack minionItem) {
        this.player = player;
        this.minionItem = minionItem;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getMinionItem() {
        return minionItem;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
