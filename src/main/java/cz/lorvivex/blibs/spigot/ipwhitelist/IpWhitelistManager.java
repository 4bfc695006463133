/*
 * Rejects logins from addresses that are not on a list of IP strings kept in the module
 * configuration. Each check reads the list from the configuration at the moment of the call. New
 * entries are appended and saved right away, so later logins see them. The login handler sets a
 * colour-translated kick message and the whitelist kick result for any address that does not
 * match.
 */
package cz.lorvivex.blibs.spigot.ipwhitelist;

import cz.lorvivex.blibs.spigot.BLibsModules;

import java.net.InetAddress;
import java.net.InetSocketAddress;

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
        // The match is an exact string comparison, so an entry must be written exactly as
        // InetAddress.getHostAddress prints it. IPv6 entries need that same text form.
        return module.getModules().getStringList("IPWhitelist.Whitelist").contains(ip);
    }

    public boolean allow(InetSocketAddress addr) {
        // The socket overload reduces to the host text of the resolved address.
        return allow(addr.getAddress().getHostAddress());
    }

    public boolean allow(InetAddress addr) {
        return allow(addr.getHostAddress());
    }

    public void whitelist(InetSocketAddress ip) {
        this.whitelist(ip.getAddress().getHostAddress());
    }

    public void whitelist(String ip) {
        // Entries are appended without a duplicate check, so whitelisting the same IP twice stores
        // it twice.
        var list = module.getModules().getStringList("IPWhitelist.Whitelist");
        list.add(ip);
        module.getModules().set("IPWhitelist.Whitelist", list).saveYaml();
    }

    /**
     * HIGHEST priority runs after lower-priority handlers, so a rejection here replaces any result
     * they set.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onPlayerLogin(PlayerLoginEvent ev) {
        var addr = ev.getAddress();

        if (!allow(addr)) {
            // Codes written with & in the configured message are turned into colour codes.
            ev.setKickMessage(ChatColor.translateAlternateColorCodes('&', module.getModules().getString("IPWhitelist.KickMessage")));
            ev.setResult(PlayerLoginEvent.Result.KICK_WHITELIST);
        }
    }
}
