// Stand-in for the BeaconPlus plug-in's API: the event of a beacon being placed
package thito.beaconplus.events;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import standin.plugins.ItemEvent;

public class BeaconPlaceEvent extends ItemEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public BeaconPlaceEvent(Player player, ItemStack item) {
        super(player, item);
    }

    public ItemStack getItemStack() {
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
