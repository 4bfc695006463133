/*
 * Links BeaconPlus beacon placing and breaking to Check. The beacon item from a break goes to
 * Check.add. A placed beacon item goes through Check.dupe, and a true result empties the stack and
 * cancels the placement. Stacks of any other material are ignored.
 */
package cz.lorvivex.blibs.spigot.hooks.beaconplus3;

import cz.lorvivex.blibs.spigot.hooks.Check;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

import thito.beaconplus.events.BeaconBreakEvent;
import thito.beaconplus.events.BeaconPlaceEvent;

public class BeaconPlusEvent implements Listener {

    @EventHandler(priority = EventPriority.LOW)
    public void onPlace(BeaconPlaceEvent event) {
        ItemStack itemStack = event.getItemStack();
        if (itemStack.getType() != Material.BEACON) return;
        if (Check.dupe(itemStack, event.getPlayer())) {
            // The amount is zeroed as well as the event cancelled, so the player loses the item
            // rather than getting it back.
            itemStack.setAmount(0);
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onBreak(BeaconBreakEvent event) {
        ItemStack itemStack = event.getItemStack();
        // A break that is already cancelled registers nothing.
        if (event.isCancelled()) return;

        if (itemStack.getType() != Material.BEACON) return;

        Check.add(itemStack);
    }

}
