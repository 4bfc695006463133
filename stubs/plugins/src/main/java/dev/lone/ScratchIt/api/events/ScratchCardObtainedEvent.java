// Stand-in for the ScratchIt plug-in's API: the event of a scratch card being obtained
package dev.lone.ScratchIt.api.events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class ScratchCardObtainedEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final ItemStack scratchCard;

    public ScratchCardObtainedEvent(ItemStack scratchCard) {
        this.scratchCard = scratchCard;
    }

    public ItemStack getScratchCard() {
        return scratchCard;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
