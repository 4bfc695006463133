/*
 * Gives the plugin one place to ask about players, servers and proxies across the network. Each
 * query goes to RedisBungee when its API is available. Otherwise it answers from this proxy's own
 * view, so callers still get local-only data without Redis. Messaging and proxy commands are
 * silently dropped when RedisBungee is absent. It also records proxy startup times in memory and
 * picks the least-populated lobby through HubMagic.
 */
package cz.lorvivex.blibs.bungee.managers;

import com.google.gson.JsonObject;
import com.imaginarycode.minecraft.bhubmagic.HubMagic;

import cz.lorvivex.blibs.bungee.Bungee;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class NetworkManager {
    /**
     * Startup time per proxy ID, in milliseconds since the epoch. It is filled only through
     * proxyInitiated and entries are never removed.
     */
    private final Map<String, Long> proxiesStartup = new HashMap<>();
    private final Bungee plugin;

    public NetworkManager(Bungee plugin) {
        this.plugin = plugin;
    }

    /**
     * Single-channel shorthand for registerPubSubChannels.
     */
    public void registerChannel(String channel) {
        registerPubSubChannels(channel);
    }

    public void unregisterChannel(String channel) {
        unregisterPubSubChannels(channel);
    }

    public void registerPubSubChannels(String... channels) {
        // Without RedisBungee there is nothing to subscribe to, so the call does nothing.
        if (plugin.getRedisBungeeAPI() == null) return;
        plugin.getRedisBungeeAPI().registerPubSubChannels(channels);
    }

    public void unregisterPubSubChannels(String... channels) {
        if (plugin.getRedisBungeeAPI() == null) return;
        plugin.getRedisBungeeAPI().unregisterPubSubChannels(channels);
    }

    public void sendProxyCommand(String id, String command) {
        if (plugin.getRedisBungeeAPI() == null) return;
        plugin.getRedisBungeeAPI().sendProxyCommand(id, command);
    }

    public void sendProxyCommandAll(String command) {
        if (plugin.getRedisBungeeAPI() == null) return;
        // The overload without an ID is used here, unlike in sendProxyCommand, so no single proxy
        // is named.
        plugin.getRedisBungeeAPI().sendProxyCommand(command);
    }

    public List<String> getOnlinePlayers() {
        // The fallback lists only the players on this proxy, while RedisBungee returns players
        // across the network. Both paths return an unmodifiable list from Stream.toList.
        if (plugin.getRedisBungeeAPI() == null) return plugin.getProxy().getPlayers().stream().map(CommandSender::getName).toList();
        return plugin.getRedisBungeeAPI().getHumanPlayersOnline().stream().toList();
    }

    public List<String> getAllServers() {
        // RedisBungee knows the proxies, not the backend servers, so these come from this proxy either way.
        return plugin.getProxy().getServers().keySet().stream().toList();
    }

    public Set<UUID> getPlayersOnServer(String server) {
        // The fallback maps each player on the named server of this proxy to their UUID.
        if (plugin.getRedisBungeeAPI() == null) return plugin.getProxy().getServerInfo(server).getPlayers().stream().map(ProxiedPlayer::getUniqueId).collect(Collectors.toSet());
        return plugin.getRedisBungeeAPI().getPlayersOnServer(server);
    }

    public ServerInfo getServerFor(UUID player) {
        // The fallback only works for a player connected to this proxy and already on a server.
        if (plugin.getRedisBungeeAPI() == null) return plugin.getProxy().getPlayer(player).getServer().getInfo();
        return plugin.getRedisBungeeAPI().getServerFor(player);
    }

    public String getProxy(UUID player) {
        if (plugin.getRedisBungeeAPI() == null) return plugin.getProxy().getPlayer(player).getServer().getInfo().getName();
        return plugin.getRedisBungeeAPI().getProxy(player);
    }

    public Set<UUID> getPlayersOnProxy(String proxy) {
        if (plugin.getRedisBungeeAPI() == null) return plugin.getProxy().getPlayers().stream().filter(player -> player.getServer().getInfo().getName().equals(proxy)).map(ProxiedPlayer::getUniqueId).collect(Collectors.toSet());
        return plugin.getRedisBungeeAPI().getPlayersOnProxy(proxy);
    }

    public int getTotalPlayerCount() {
        // The fallback counts only this proxy's players.
        if (plugin.getRedisBungeeAPI() == null) return plugin.getProxy().getOnlineCount();
        return plugin.getRedisBungeeAPI().getPlayerCount();
    }

    public void sendRedisMessage(String channel, JsonObject message) {
        // Publishes through the plugin's Redis handler, but only when RedisBungee is loaded.
        if (plugin.getRedisBungeeAPI() == null) return;
        plugin.getRedisHandler().publish(channel, message);
    }

    public void proxyInitiated(String proxyID) {
        proxiesStartup.put(proxyID, System.currentTimeMillis());
    }

    /**
     * Lets a caller supply a startup time learned elsewhere instead of reading the current clock.
     */
    public void proxyInitiated(String proxyID, long time) {
        proxiesStartup.put(proxyID, time);
    }

    public long getProxyStartUpTime(String proxyID) {
        // Returns 0 for a proxy with no recorded startup.
        return proxiesStartup.getOrDefault(proxyID, 0L);
    }

    public String getProxyName() {
        return plugin.getRedisBungeeAPI().getProxyId();
    }

    public void sendPlayerToLobby(ProxiedPlayer proxiedPlayer) {
        // Asks HubMagic's ping manager for the lobby with the lowest population for this player,
        // then connects the player there.
        ServerInfo newServer = HubMagic.getPlugin().getPingManager().lowestPopulation(proxiedPlayer);

        proxiedPlayer.connect(newServer);
    }

    public ServerInfo getLowestLobby(ProxiedPlayer proxiedPlayer) {
        // Does the same lookup as sendPlayerToLobby without moving the player.
        return HubMagic.getPlugin().getPingManager().lowestPopulation(proxiedPlayer);
    }
}
