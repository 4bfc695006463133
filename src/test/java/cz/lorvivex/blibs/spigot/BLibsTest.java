/*
 * Starts BLibs once on a Paper server built by Harness and checks its /blibs command and its
 * shutdown, tests running in their @Order sequence on one shared static server. The disable test
 * has to run last: after it no BLibs command is registered, so anything ordered later would fail.
 */
package cz.lorvivex.blibs.spigot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.lorvivex.blibs.Harness;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * BLibs enabled on the stand-in Paper server (1.21.4) with the default config, its two MariaDB
 * databases renamed to test ones, driven through typed commands.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BLibsTest {

    @TempDir
    static Path dir;
    static CraftServer server;
    static Plugin plugin;

    @BeforeAll
    static void enable() throws Exception {
        server = Harness.paper(dir, "paper");
        plugin = server.getPluginManager().getPlugin("BLibs");
    }

    @AfterAll
    static void stop() {
        Harness.stop(server, "paper");
    }

    @Test
    @Order(1)
    void blibsPrintsPluginInfoToHoldersOfItsPermission() {
        CraftPlayer steve = server.join("Steve", null);
        server.runPlayerCommand(steve, "/blibs");
        // Without blibs.debug the plug-in info is not printed.
        assertFalse(steve.inbox().lines().stream().anyMatch(l -> l.contains("BLibs 1.0.0")));

        steve.permissions().add("blibs.debug");
        // "/libs" is an alias of /blibs, checked here with the permission added.
        server.runPlayerCommand(steve, "/libs");
        List<String> lines = steve.inbox().lines();
        assertTrue(lines.stream().anyMatch(l -> l.contains("BLibs 1.0.0")), lines::toString);
        // The info includes the description from the plug-in's own descriptor, so the test reads
        // it rather than hard-coding it.
        assertTrue(lines.stream().anyMatch(l -> l.contains(plugin.getDescription().getDescription())), lines::toString);
        assertTrue(lines.stream().anyMatch(l -> l.contains("plugin-author")), lines::toString);
        server.quit("Steve");
    }

    @Test
    @Order(2)
    void blibsDebugListsTheDebugTypes() {
        server.getConsoleSender().inbox().clear();
        server.runConsoleCommand("blibs debug");
        List<String> lines = server.getConsoleSender().inbox().lines();
        // The debug list has to name the gui, createitem and dupe debug types.
        assertTrue(lines.stream().anyMatch(l -> l.contains("gui/") && l.contains("/createitem") && l.contains("/dupe")), lines::toString);
    }

    @Test
    @Order(3)
    void disablingReleasesItsCommands() {
        assertNotNull(BLibs.getApi());
        // The sync manager is listening while BLibs runs, so disabling has live state to stop.
        assertTrue(BLibs.getApi().getSyncManager().isListening());
        assertNotNull(server.getCommandMap().getCommand("blibs"));
        assertNotNull(server.getCommandMap().getCommand("antidupe"));

        server.getPluginManager().disablePlugin(plugin);

        assertFalse(plugin.isEnabled());
        assertNull(server.getCommandMap().getCommand("blibs"));
        // Disabling has to remove the alias as well as the main command.
        assertNull(server.getCommandMap().getCommand("libs"));
        assertNull(server.getCommandMap().getCommand("antidupe"));
    }
}
