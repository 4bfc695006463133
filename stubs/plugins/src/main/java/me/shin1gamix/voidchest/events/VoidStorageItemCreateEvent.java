// Stand-in for the VoidChest plug-in's API: the event of void chest items being made
package me.shin1gamix.voidchest.events;

import java.util.List;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class VoidStorageItemCreateEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final List<ItemStack> items;

    public VoidStorageItemCreateEvent(List<ItemStack> items) {
        this.items = items;
    }

    public List<ItemStack> getItems() {
        return items;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
