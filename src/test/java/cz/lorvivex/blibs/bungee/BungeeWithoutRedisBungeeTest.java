/*
 * Starts the Bungee plug-in on a proxy whose RedisBungee plug-in has been disabled, then checks
 * that it logs that RedisBungee is missing and that NetworkManager lists only this proxy's
 * servers. The finally block adds RedisBungee back and re-enables all plug-ins, so later tests
 * using the same proxy directory find it again.
 */
package cz.lorvivex.blibs.bungee;

import cz.lorvivex.blibs.Harness;
import cz.lorvivex.blibs.bungee.managers.NetworkManager;

import java.io.File;
import java.util.List;

import net.md_5.bungee.api.plugin.Plugin;

import org.junit.jupiter.api.Test;

import standin.bungee.StandInProxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BungeeWithoutRedisBungeeTest {
    @Test
    void itSaysSoAndTheNetworkFallsBackToThisProxy() throws Exception {
        Harness.schema();
        StandInProxy proxy = StandInProxy.start(new File("target/proxy"));
        List<String> log = Harness.log(proxy.getLogger());
        Plugin redisBungee = proxy.getPluginManager().getPlugin("RedisBungee");
        // RedisBungee is disabled before the plug-in is created because the log line is checked
        // right after creation.
        proxy.disable(redisBungee);
        try {
            Bungee plugin = Harness.bungee(proxy);
            assertTrue(log.stream().anyMatch(line -> line.endsWith("RedisBungee is not installed!")));
            assertEquals(List.of("lobby1", "lobby2", "survival"), new NetworkManager(plugin).getAllServers());
            proxy.disable(plugin);
        } finally {
            proxy.add(redisBungee.getDescription());
            proxy.enableAll();
        }
    }
}
