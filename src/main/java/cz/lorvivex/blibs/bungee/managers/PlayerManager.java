/*
 * Caches one BProxyPlayer per player, keyed by lowercased name, so lookups ignore case. Entries
 * are added on login and in bulk by loadAllPlayers, and they are removed on disconnect. The UUID
 * and name lookups go straight to RedisBungee and throw if it is absent, with no local fallback.
 */
package cz.lorvivex.blibs.bungee.managers;

import com.google.common.collect.Maps;

import cz.lorvivex.blibs.bungee.Bungee;
import cz.lorvivex.blibs.bungee.cons.BProxyPlayer;
import cz.lorvivex.blibs.bungee.utils.BungeeLogger;
import cz.lorvivex.blibs.shared.utils.StringUtils;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class PlayerManager {

    private final Bungee plugin;
    private final Map<String, BProxyPlayer> userData = Maps.newHashMap();

    /**
     * True only until loadAllPlayers finishes. It selects the indented bulk log line during that
     * first pass and the per-player line afterwards.
     */
    private boolean loadAll = true;

    public PlayerManager(Bungee plugin) {
        this.plugin = plugin;
    }

    public String getNameFromUuid(UUID player) {
        loaded();
        return plugin.getRedisBungeeAPI().getNameFromUuid(player);
    }

    public UUID getUuidFromName(String name) {
        loaded();
        return plugin.getRedisBungeeAPI().getUuidFromName(name);
    }

    public boolean isPlayerOnline(UUID player) {
        loaded();
        return plugin.getRedisBungeeAPI().isPlayerOnline(player);
    }

    private void loaded() {
        // Each RedisBungee lookup calls this guard first, so it fails with a clear message instead
        // of a bare null dereference.
        if (plugin.getRedisBungeeAPI() == null) throw new NullPointerException("RedisBungee is not initialized!");
    }

    public void clearCache() {
        userData.clear();
    }

    public void loadPlayer(ProxiedPlayer proxiedPlayer) {
        loadPlayer(proxiedPlayer.getName());
    }

    public void removePlayer(String playerName) {
        // Lowercases the name to match the key that loadPlayer stored. A null name is passed on as
        // a null key rather than being lowercased.
        userData.remove(playerName == null ? null : playerName.toLowerCase());
    }


    public void loadPlayer(String playerName) {
        // Replaces any cached entry for the same name in any case. For example, "Steve" and
        // "steve" share the key "steve".
        userData.put(playerName.toLowerCase(), new BProxyPlayer(plugin, playerName));
        if(loadAll) BungeeLogger.log(StringUtils.cc("    &a- Loading player.. " + playerName));
        else BungeeLogger.log(StringUtils.cc("&a[BasicProxy] Loaded userdata of player " + playerName));
    }

    public void loadAllPlayers() {
        // With nobody online there is nothing to load, but loadAll must still be switched off so
        // that later joins use the single-player log line.
        if(plugin.getNetworkManager().getTotalPlayerCount() == 0){
            loadAll = false;
            return;
        }

        BungeeLogger.log(StringUtils.cc("&a - Loading online player datas"));

        // Uses the network-wide list when RedisBungee is present, so players on other proxies are
        // cached too.
        for(String player : plugin.getNetworkManager().getOnlinePlayers()){
            loadPlayer(player);
        }
        
        loadAll = false;
    }

    public BProxyPlayer getPlayer(ProxiedPlayer proxiedPlayer) {
        return getPlayer(proxiedPlayer.getName().toLowerCase());
    }

    public BProxyPlayer getPlayer(String playerName) {
        // Returns null for a name that was never loaded or has already been removed.
        return userData.getOrDefault(playerName.toLowerCase(), null);
    }

    public Collection<BProxyPlayer> getPlayers() {
        // Returns a live view of the cache values, not a copy.
        return userData.values();
    }
}
