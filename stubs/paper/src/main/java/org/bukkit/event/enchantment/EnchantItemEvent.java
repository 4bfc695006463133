// Stand-in for the Paper API: org.bukkit.event.enchantment.EnchantItemEvent
package org.bukkit.event.enchantment;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.InventoryView;

/**
 * Unlike Bukkit's, it is not cancellable and carries no table block, item, cost or enchantments.
 */
public class EnchantItemEvent extends InventoryEvent {
    private final Player enchanter;

    public EnchantItemEvent(Player enchanter, InventoryView view) {
        super(view);
        this.enchanter = enchanter;
    }

    public Player getEnchanter() {
        return enchanter;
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
