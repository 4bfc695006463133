// Stand-in for the VoidChest plug-in's API: the event of a void chest being placed
package me.shin1gamix.voidchest.events;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import standin.plugins.ItemEvent;

public class VoidChestPlaceEvent extends ItemEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public VoidChestPlaceEvent(Player player, ItemStack item) {
        super(player, item);
    }

    public ItemStack getItem() {
        return item;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
