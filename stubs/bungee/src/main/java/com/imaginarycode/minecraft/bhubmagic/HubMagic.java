// Stands in for the HubMagic lobby balancer proxy plug-in: picks the lobby with the fewest players.
package com.imaginarycode.minecraft.bhubmagic;

import java.util.Comparator;

import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;

public class HubMagic extends Plugin {
    private static HubMagic plugin;

    public static HubMagic getPlugin() { return plugin; }

    @Override public void onEnable() { plugin = this; }

    @Override public void onDisable() { plugin = null; }

    /** The stand-in keeps its ping data itself. */
    public HubMagic getPingManager() { return this; }

    /** Lobbies are the proxy's servers named lobby*; ties go to the first. */
    public ServerInfo lowestPopulation(ProxiedPlayer player) {
        return getProxy().getServers().values().stream().filter(s -> s.getName().startsWith("lobby"))
                .min(Comparator.comparingInt(s -> s.getPlayers().size())).orElse(null);
    }
}
