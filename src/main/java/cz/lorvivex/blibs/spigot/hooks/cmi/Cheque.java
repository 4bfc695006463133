/*
 * Hooks CMI cheque creation and use into Check. A new cheque whose NBT has a non-empty "Crates"
 * string or a non-zero "CratesAmount" is refused with the HOOK_CMI message; any other new cheque
 * goes to Check.add. Using a cheque is cancelled when Check.dupe returns true for it.
 */
package cz.lorvivex.blibs.spigot.hooks.cmi;

import com.Zrips.CMI.events.CMIChequeCreationEvent;
import com.Zrips.CMI.events.CMIChequeUsageEvent;

import cz.lorvivex.blibs.spigot.hooks.Check;
import cz.lorvivex.blibs.spigot.utils.Messages;
import cz.lorvivex.blibs.spigot.utils.item.NBT;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class Cheque implements Listener {

    @EventHandler
    public void create(CMIChequeCreationEvent event){
        if(event.isCancelled()) return;

        NBT stack = new NBT(event.getCheque());

        // Either key alone is enough to refuse: for example, CratesAmount 3 with an empty Crates
        // string still cancels.
        if(!stack.getString("Crates").isEmpty() || stack.getInteger("CratesAmount") != 0){
            event.getPlayer().sendMessage(Messages.HOOK_CMI.parse());
            event.setCancelled(true);
            return;
        }

        Check.add(event.getCheque());
    }

    @EventHandler
    public void use(CMIChequeUsageEvent event){
        if(event.isCancelled()) return;

        if(Check.dupe(event.getCheque(), event.getPlayer()))
            event.setCancelled(true);


    }

}
