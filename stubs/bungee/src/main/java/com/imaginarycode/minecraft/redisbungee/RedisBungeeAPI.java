// Stands in for the RedisBungee proxy plug-in and its API: the network view, here one proxy (id: -Dstandin.proxyId).
package com.imaginarycode.minecraft.redisbungee;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;

public class RedisBungeeAPI extends Plugin {
    private static RedisBungeeAPI api;
    // Static: the proxy makes plug-ins on its class path without running their field initializers.
    private static final Set<String> channels = new HashSet<>();
    private static final String proxyId = System.getProperty("standin.proxyId", "proxy-1");

    /** Null until the plug-in is enabled. */
    public static RedisBungeeAPI getRedisBungeeApi() {
        return api;
    }

    @Override public void onEnable() { api = this; }

    @Override public void onDisable() { api = null; }

    /**
     * This stub only records the names, whereas RedisBungee subscribes to these channels through
     * Redis.
     */
    public void registerPubSubChannels(String... names) { channels.addAll(List.of(names)); }

    public void unregisterPubSubChannels(String... names) { List.of(names).forEach(channels::remove); }

    public void sendProxyCommand(String proxy, String command) {
        // Commands for any other proxy id are dropped here. RedisBungee would send them over Redis
        // pub/sub to that proxy.
        if (proxy.equals(proxyId)) sendProxyCommand(command);
    }

    public void sendProxyCommand(String command) {
        getProxy().getPluginManager().dispatchCommand(getProxy().getConsole(), command);
    }

    public Collection<String> getHumanPlayersOnline() {
        return getProxy().getPlayers().stream().map(ProxiedPlayer::getName).toList();
    }

    public String getProxyId() { return proxyId; }

    public Set<UUID> getPlayersOnServer(String server) {
        ServerInfo info = getProxy().getServerInfo(server);
        return info == null ? Set.of() : info.getPlayers().stream().map(ProxiedPlayer::getUniqueId).collect(Collectors.toSet());
    }

    public ServerInfo getServerFor(UUID player) {
        ProxiedPlayer online = getProxy().getPlayer(player);
        return online == null || online.getServer() == null ? null : online.getServer().getInfo();
    }

    public String getProxy(UUID player) { return isPlayerOnline(player) ? proxyId : null; }

    public Set<UUID> getPlayersOnProxy(String proxy) {
        return proxy.equals(proxyId) ? getProxy().getPlayers().stream().map(ProxiedPlayer::getUniqueId).collect(Collectors.toSet()) : Set.of();
    }

    public int getPlayerCount() { return getProxy().getOnlineCount(); }

    public boolean isPlayerOnline(UUID player) { return getProxy().getPlayer(player) != null; }

    public String getNameFromUuid(UUID player) {
        ProxiedPlayer online = getProxy().getPlayer(player);
        return online == null ? null : online.getName();
    }

    /** Online players' ids, else the offline-mode id the proxy gives that name. */
    public UUID getUuidFromName(String name) {
        ProxiedPlayer online = getProxy().getPlayer(name);
        return online != null ? online.getUniqueId() : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
