package cz.lorvivex.blibs.spigot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.lorvivex.blibs.Harness;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.paper.StandInServer;

class BLibsVersionTest {

    @TempDir
    Path dir;

    /**
     * Version reads the server version once per class loader, so the plug-in is loaded from the
     * build output in a loader of its own, as a server loads a jar.
     */
    @Test
    void disablesItselfOnAMinecraftVersionWithoutAdapter() throws Exception {
        CraftServer server = StandInServer.start(dir.toFile(), "1.20.4");
        try {
            JavaPlugin plugin = server.loadPlugin(new File("target/classes"));
            List<String> log = Harness.log(plugin.getLogger());

            server.enablePlugin(plugin);

            assertFalse(plugin.isEnabled());
            assertTrue(log.contains("Couldn't find NMS provider"), log::toString);
            assertTrue(server.getCommandMap().getCommand("blibs") == null);
        } finally {
            server.stop();
        }
    }
}
