/*
 * Links ScratchIt cards to Check: each card obtained goes to Check.add, and finishing a card is
 * cancelled when Check.dupe returns true for that card and player. Finishes that are already
 * cancelled are skipped.
 */
package cz.lorvivex.blibs.spigot.hooks.scratchit;

import cz.lorvivex.blibs.spigot.hooks.Check;

import dev.lone.ScratchIt.api.events.ScratchCardFinishEvent;
import dev.lone.ScratchIt.api.events.ScratchCardObtainedEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ScratchListener implements Listener {

    @EventHandler
    public void onScratchReceive(ScratchCardObtainedEvent event) {
        Check.add(event.getScratchCard());
    }

    @EventHandler
    public void onScratchUse(ScratchCardFinishEvent event) {

        if(event.isCancelled()) return;

        if(Check.dupe(event.getScratchCard(), event.getPlayer())) event.setCancelled(true);

    }


}
