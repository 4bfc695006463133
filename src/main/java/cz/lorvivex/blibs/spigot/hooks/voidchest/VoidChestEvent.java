/*
 * Handles two events from the VoidChest plugin. Every item in a storage-item creation event is
 * passed to Check.add. A chest placement is cancelled whenever Check.dupe returns true for the
 * placed item and player.
 */
package cz.lorvivex.blibs.spigot.hooks.voidchest;

import cz.lorvivex.blibs.spigot.hooks.Check;

import me.shin1gamix.voidchest.events.VoidChestPlaceEvent;
import me.shin1gamix.voidchest.events.VoidStorageItemCreateEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class VoidChestEvent implements Listener {

    @EventHandler(priority = EventPriority.LOW)
    public void onGive(VoidStorageItemCreateEvent event) {
        var items = event.getItems();
        for (var item: items) {
            Check.add(item);
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onPlace(VoidChestPlaceEvent event) {
        // The placement is cancelled only on a true result; on false the event is left as it was,
        // so other handlers still decide its outcome.
        if (Check.dupe(event.getItem(), event.getPlayer(), true)) {
            event.setCancelled(true);
        }
    }

}
