package cz.lorvivex.blibs.bungee;

import cz.lorvivex.blibs.bungee.managers.NetworkManager;

import java.util.List;

import net.md_5.bungee.api.plugin.Plugin;

import org.junit.jupiter.api.Test;

import standin.bungee.StandInProxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BungeeWithoutRedisBungeeTest {
    @Test
    void itSaysSoAndTheNetworkFallsBackToThisProxy() throws Exception {
        StandInProxy proxy = ProxyHarness.start();
        Plugin redisBungee = proxy.getPluginManager().getPlugin("RedisBungee");
        proxy.disable(redisBungee);
        try {
            Bungee plugin = ProxyHarness.enable();
            assertTrue(ProxyHarness.log.stream().anyMatch(line -> line.endsWith("RedisBungee is not installed!")));
            assertEquals(List.of("lobby1", "lobby2", "survival"), new NetworkManager(plugin).getAllServers());
            proxy.disable(plugin);
        } finally {
            proxy.add(redisBungee.getDescription());
            proxy.enableAll();
        }
    }
}
