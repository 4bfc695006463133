/*
 * Keeps player data in step with logins and disconnects. Each accepted login is announced on the
 * Redis "data" channel as a "load" and cached locally. Each disconnect is announced as an "unload"
 * and dropped from the local cache.
 */
package cz.lorvivex.blibs.bungee.listeners;

import com.google.gson.JsonObject;

import cz.lorvivex.blibs.bungee.Bungee;
import cz.lorvivex.blibs.shared.utils.StringUtils;

import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class PlayerDataListener implements Listener {

    private final Bungee plugin;

    public PlayerDataListener(Bungee plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onJoin(LoginEvent event) {
        // Skips logins that another handler has already refused, so no load is announced for a
        // player who will not join.
        if (event.isCancelled()) return;
        String name = event.getConnection().getName();
        // Names must be 3 to 16 word characters (letters, digits or underscore). For example, "ab"
        // or "a-b" is refused with the configured Auth.WrongName text.
        if (name.contains(" ") || !name.matches("\\w{3,16}")) {
            event.setCancelled(true);
            event.setCancelReason(StringUtils.cc(Bungee.getPlugin().getCfg().getString("Auth.WrongName")));
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("type", "load");
        message.addProperty("name", name);
        // The announcement only goes out when RedisBungee is present, because sendRedisMessage
        // returns silently otherwise.
        this.plugin.getNetworkManager().sendRedisMessage("data", message);
        // RedisHandler drops this proxy's own messages, so its SyncData never loads its own players.
        this.plugin.getPlayerManager().loadPlayer(name);
    }

    @EventHandler
    public void onQuit(PlayerDisconnectEvent event) {
        // Runs for every disconnect with no cancelled check, so the unload mirrors each earlier
        // load.
        JsonObject message = new JsonObject();
        message.addProperty("type", "unload");
        message.addProperty("name", event.getPlayer().getName());
        this.plugin.getNetworkManager().sendRedisMessage("data", message);
        this.plugin.getPlayerManager().removePlayer(event.getPlayer().getName());
    }
}
