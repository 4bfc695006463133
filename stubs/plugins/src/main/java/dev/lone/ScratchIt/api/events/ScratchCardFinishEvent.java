// Stand-in for the ScratchIt plug-in's API: the event of a scratch card being finished
package dev.lone.ScratchIt.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import standin.plugins.ItemEvent;

public class ScratchCardFinishEvent extends ItemEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public ScratchCardFinishEvent(Player player, ItemStack item) {
        super(player, item);
    }

    public ItemStack getScratchCard() {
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
