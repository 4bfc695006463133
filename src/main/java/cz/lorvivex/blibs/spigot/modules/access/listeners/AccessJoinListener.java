package cz.lorvivex.blibs.spigot.modules.access.listeners;

import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.spigot.BLibsModules;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

/**
 * Login gate: maintenance mode takes precedence over whitelist mode. When neither is on, the event
 * is left untouched.
 */
public class AccessJoinListener implements Listener
{
    private final BLibsModules module;

    public AccessJoinListener(BLibsModules module)
    {
        this.module = module;
    }

    @EventHandler
    public void onLogin(PlayerLoginEvent event)
    {
        // Names are lowercased before lookup, so the whitelisted-user collection must hold
        // lowercase names to match.
        String playerName = event.getPlayer().getName().toLowerCase();

        if (module.getAccessManager().isUnderMaintenance())
        {
            if (!module.getAccessManager().getWhitelistedUsers().contains(playerName))
            {
                // Under maintenance, only listed names pass. The bypass permission is checked only
                // in whitelist mode below.
                event.disallow(PlayerLoginEvent.Result.KICK_OTHER, module.getModules().getStringCC("Access.Maintenance.Blocked"));
                // The announcement reaches only senders holding the announce permission.
                Bukkit.broadcast(StringUtils.parseArgs(module.getModules().getStringCC("Access.Maintenance.Tried"), playerName), "bcore.events.access.announce");
            }
            else
            {
                //Hráč je v whitelistu
                event.allow();
            }
        }
        else
        {
            //Není v údržbě, koukáme se jestli server nemá whitelist...
            if (module.getAccessManager().isUnderWhitelist())
            {
                //server je pod whitelhistem, koukáme se, jestli hráč je na whitelistu, popřípadě je oddělaný pro něj
                if (module.getAccessManager().getWhitelistedUsers().contains(playerName))
                {
                    //Hráč je na whiteListu;
                    event.allow();
                }
                else if (event.getPlayer().hasPermission("bcore.events.access.bypass"))
                {
                    //Hráč není na seznamu, ale má permisi, aby vstoupil
                    event.allow();
                }
                else
                {
                    //Hráč není na seznamu a nemá permisi
                    event.disallow(PlayerLoginEvent.Result.KICK_OTHER, module.getModules().getStringCC("Access.Whitelist.Blocked"));
                    Bukkit.broadcast(StringUtils.parseArgs(module.getModules().getStringCC("Access.Whitelist.Tried"), playerName), "bcore.events.access.announce");
                }
            }
        }
    }
}
