/*
 * Admits a login only when the player's IP address appears in the configured IPWhitelist.Whitelist
 * list, and kicks everyone else with a configurable message. The allow overloads reduce socket and
 * inet addresses to their textual host address and then test for an exact string match. whitelist
 * appends an address and saves the YAML file. The login handler joins the two by checking each
 * connecting address against the same list.
 */
package cz.lorvivex.blibs.spigot.modules.ipwhitelist;

import cz.lorvivex.blibs.spigot.BLibsModules;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public class IpWhitelistManager implements Listener {

    private final BLibsModules module;

    public IpWhitelistManager(BLibsModules module) {
        this.module = module;
    }

    public boolean allow(String ip) {
        // The list is read from the configuration on every call, so an address added through
        // whitelist counts from the next login without a reload. The match is an exact string
        // match against the getHostAddress form, so an address written any other way in the file
        // never matches.
        return module.getModules().getStringList("IPWhitelist.Whitelist").contains(ip);
    }

    public boolean allow(InetSocketAddress addr) {
        return allow(addr.getAddress().getHostAddress());
    }

    public boolean allow(InetAddress addr) {
        return allow(addr.getHostAddress());
    }

    public void whitelist(InetSocketAddress ip) {
        whitelist(ip.getAddress().getHostAddress());
    }

    public void whitelist(String ip) {
        List<String> list = module.getModules().getStringList("IPWhitelist.Whitelist");
        // The address is appended without a duplicate check, so whitelisting it twice stores it
        // twice; allow only tests membership, so its answer does not change.
        list.add(ip);
        module.getModules().set("IPWhitelist.Whitelist", list).saveYaml();
    }

    /**
     * HIGHEST priority makes this handler run after listeners of lower priority, so the whitelist
     * result it sets overrides theirs.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onPlayerLogin(PlayerLoginEvent ev) {
        final InetAddress addr = ev.getAddress();
        if (!allow(addr)) {
            // The configured message may use '&' colour codes, which are converted to Minecraft's
            // colour codes before the kick message is set.
            ev.setKickMessage(ChatColor.translateAlternateColorCodes('&', module.getModules().getString("IPWhitelist.KickMessage")));
            ev.setResult(PlayerLoginEvent.Result.KICK_WHITELIST);
        }
    }
}
