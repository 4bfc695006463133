// Stand-in for the Paper API: org.bukkit.event.enchantment.PrepareItemEnchantEvent
package org.bukkit.event.enchantment;

import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.InventoryView;

/**
 * Unlike Bukkit's, it is not cancellable and has no enchanter, table block, item or bonus.
 */
public class PrepareItemEnchantEvent extends InventoryEvent {
    private final EnchantmentOffer[] offers;

    public PrepareItemEnchantEvent(InventoryView view, EnchantmentOffer[] offers) {
        super(view);
        this.offers = offers;
    }

    public EnchantmentOffer[] getOffers() {
        return offers;
    }

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
