// Stand-in for the CMI plug-in's API: the event of a cheque being made
package com.Zrips.CMI.events;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import standin.plugins.ItemEvent;

public class CMIChequeCreationEvent extends ItemEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public CMIChequeCreationEvent(Player player, ItemStack item) {
        super(player, item);
    }

    public ItemStack getCheque() {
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
