// Stand-in for the CMI plug-in's API: the event of a cheque being cashed
package com.Zrips.CMI.events;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import standin.plugins.ItemEvent;

public class CMIChequeUsageEvent extends ItemEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public CMIChequeUsageEvent(Player player, ItemStack item) {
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
