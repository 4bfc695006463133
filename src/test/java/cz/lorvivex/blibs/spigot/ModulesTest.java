/*
 * Runs the BLibs modules against the core database on a Paper server that also has the ProtocolLib
 * and PlaceholderAPI plug-ins, each test driving one module through joins, typed commands, events
 * or packets. Tests run in @Order sequence and share the static server; Steve joins as op in Order
 * 2 and stays online for every later test. Setup seeds this server's core rows before start, so
 * the access list already names alex when startup maintenance begins.
 */
package cz.lorvivex.blibs.spigot;

import static cz.lorvivex.blibs.Harness.await;
import static cz.lorvivex.blibs.Harness.said;
import static cz.lorvivex.blibs.Harness.sql;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.lorvivex.blibs.Harness;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import me.clip.placeholderapi.PlaceholderAPI;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.paper.Actions;
import standin.paper.InventoryImpl;

/**
 * The modules BLibsModules joins, on the stand-in server with the ProtocolLib and PlaceholderAPI stand-ins, as
 * server "blibs_modules" (its rows in core.DataServer and core.Access), started as if server.properties had just been
 * written, with a 3 s startup maintenance and villager "no" sounds blocked.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ModulesTest {

    @TempDir
    static Path dir;
    static CraftServer server;
    static CraftPlayer steve;

    @BeforeAll
    static void enable() throws Exception {
        Harness.schema();
        // Dropping the old DataServer row means no whitelist state from an earlier run carries
        // over; Order 2 later waits for this row's whitelist column.
        sql("DELETE FROM core.DataServer WHERE server = 'blibs_modules'");
        sql("REPLACE INTO core.Access (server, users) VALUES ('blibs_modules', 'alex')");
        // Each pair is a pattern and its replacement; the group keeps the SoundBlocker key text,
        // so only that module's Enabled flag flips.
        Harness.write(dir, "modules.yml", "Duration: 30", "Duration: 3", "(SoundBlocker:\n  Enabled:) false", "$1 true",
                "Blocked: \\[]", "Blocked: [ENTITY_VILLAGER_NO]");
        // StartupMaintenanceManager reads server.properties in the working folder, as Paper writes it on start.
        Path properties = Path.of("server.properties");
        Files.writeString(properties, "");
        try {
            server = Harness.paper(dir, "modules", "standin/plugins/ProtocolLib.yml", "standin/plugins/PlaceholderAPI.yml");
        } finally {
            // Removed in finally so the file is gone from the working folder even if starting the
            // server throws.
            Files.delete(properties);
        }
    }

    @AfterAll
    static void stop() {
        Harness.stop(server, "modules");
    }

    @Test
    @Order(1)
    void startupMaintenanceLetsInOnlyListedNamesUntilItEnds() throws Exception {
        // The access list is loaded asynchronously from core.Access, so joins are only tried once
        // alex is in it.
        await(() -> BLibs.getApi().getModules().getAccessManager().getWhitelistedUsers().contains("alex"));
        assertNull(server.join("Bob", null));
        // The list holds "alex"; a name matches in any case.
        assertNotNull(server.join("Alex", null));
        server.quit("Alex");
        // Waits past the 3 s maintenance so that its end lets Bob in.
        Thread.sleep(3500);
        assertNotNull(server.join("Bob", null));
        server.quit("Bob");
    }

    @Test
    @Order(2)
    void accessKeepsTheWhitelistInTheCoreDatabase() throws Exception {
        steve = server.join("Steve", null);
        steve.setOp(true);
        assertEquals(List.of("Usage: /access add <player>"), said(steve, "/access add"));
        assertEquals(List.of("Carl was added."), said(steve, "/access add Carl"));
        // Names are stored lowercase and comma separated; BINARY makes the comparison
        // case-sensitive, so "Carl" has to be saved as "carl".
        await(() -> sql("SELECT users = BINARY 'alex,carl' FROM core.Access WHERE server = 'blibs_modules'") == 1);
        assertEquals(List.of("toggle"), Actions.tab(steve, "access t"));
        assertEquals(List.of("alex", "carl"), Actions.tab(steve, "access remove "));

        assertEquals(List.of("Whitelist is on."), said(steve, "/access toggle wl on"));
        // Waits until the toggle reaches the DataServer row before testing joins against it.
        await(() -> sql("SELECT whitelist FROM core.DataServer WHERE server = 'blibs_modules'") == 1);
        steve.inbox().clear();
        assertNull(server.join("Dave", null));
        // Online staff see the refused name in lowercase.
        assertEquals(List.of("dave tried to join, not on the whitelist."), steve.inbox().lines());
        assertNotNull(server.join("Carl", null));
        server.quit("Carl");
        // The server's own /whitelist is answered with a pointer to /access.
        assertEquals(List.of("Use /access instead."), said(steve, "/whitelist add Dave"));
        assertEquals(List.of("Server blibs_modules", "Whitelist ON, maintenance OFF"), said(steve, "/access status"));
        // Switched off again so the players joining in later tests are not refused.
        said(steve, "/access toggle wl off");
    }

    @Test
    @Order(3)
    void onlineTimeIsShownAndSavedOnQuit() throws Exception {
        server.getConsoleSender().inbox().clear();
        server.runConsoleCommand("onlinetime");
        assertEquals(List.of("Only a player can do this."), server.getConsoleSender().inbox().lines());
        assertEquals(List.of("That player is not online."), said(steve, "/onlinetime Nobody"));
        CraftPlayer alex = server.join("Alex", null);
        // The entry appears only after Alex's stored time is loaded asynchronously, so the test
        // waits for it.
        await(() -> BLibs.getApi().getModules().getOnlineTimeManager().get(alex.getUniqueId()) != null);
        // Sleeping over one second makes both totals at least 1 s, as the pattern's leading [1-9]
        // requires.
        Thread.sleep(1100);
        assertTrue(said(steve, "/onlinetime Alex").get(0).matches("Online time of Alex: [1-9]\\d*s \\(this session [1-9]\\d*s\\)"));
        server.quit("Alex");
        // The save on quit is asynchronous.
        await(() -> {
            try {
                ResultSet rs = BLibs.getApi().getModules().getDatabase().query("SELECT time FROM OnlineTime WHERE uuid = ?", alex.getUniqueId().toString()).get();
                // The threshold of 1000 matches the second slept, so the saved time is in
                // milliseconds.
                return rs.next() && rs.getLong("time") >= 1000;
            } catch (Exception e) {
                return false;
            }
        }, "Alex's time saved");

        // Erin quits while a long query holds the online time database, so before her load is done: no entry stays.
        CompletableFuture<ResultSet> busy = BLibs.getApi().getModules().getDatabase()
                .query("WITH RECURSIVE c(x) AS (SELECT 1 UNION ALL SELECT x + 1 FROM c WHERE x < 3000000) SELECT COUNT(*) FROM c");
        CraftPlayer erin = server.join("Erin", null);
        server.quit("Erin");
        busy.join();
        Thread.sleep(500);
        // After the blocking query finishes and the queued load ran, no entry may be left for a
        // player already gone.
        assertNull(BLibs.getApi().getModules().getOnlineTimeManager().get(erin.getUniqueId()));
    }

    @Test
    @Order(4)
    void libsPlaceholdersAnswerThroughPlaceholderApi() {
        // The longest saved time (Alex's, over 1 s) and whose it is, Steve's total in seconds; an unknown mode stays as written.
        String text = PlaceholderAPI.setPlaceholders(steve, "%libs_onlinetime_x_time_1% %libs_onlinetime_x_name_1% %libs_onlinetime_x_total% %libs_onlinetime_x_nothing%");
        // The first number is at least 1 s, the total is any whole number, and the unknown mode is
        // returned unchanged.
        assertTrue(text.matches("[1-9]\\d*s Alex \\d+ %libs_onlinetime_x_nothing%"), text);
    }

    @Test
    @Order(5)
    void gamemodeNeedsTheModeAndOthersPermissions() {
        CraftPlayer alex = server.join("Alex", null);
        alex.permissions().add("bcore.command.gamemode");
        assertEquals(List.of("Usage: /gm <0/1/2/3> / /gm <0/1/2/3> <player>"), said(alex, "/gamemode"));
        // The base permission only unlocks the command; each mode needs its own, here creative.
        assertEquals(List.of("You do not have permission."), said(alex, "/gamemode c"));
        alex.permissions().add("bcore.command.gamemode.creative");
        assertEquals(List.of("Your game mode is now Creative."), said(alex, "/gamemode c"));
        assertEquals(GameMode.CREATIVE, alex.getGameMode());
        // Changing another player's mode needs the mode permission with .others added.
        assertEquals(List.of("You do not have permission."), said(alex, "/gamemode 1 Steve"));
        alex.permissions().add("bcore.command.gamemode.creative.others");
        assertEquals(List.of("That player is not online."), said(alex, "/gamemode 1 Nobody"));
        assertEquals(List.of("Game mode of Steve is now Creative."), said(alex, "/gamemode 1 Steve"));
        assertEquals(GameMode.CREATIVE, steve.getGameMode());
        server.quit("Alex");
    }

    @Test
    @Order(6)
    void enchantingCapsCostsAndHoldsLapisForItsPermission() {
        CraftPlayer alex = server.join("Alex", null);
        alex.open(new InventoryImpl.Enchanting());
        // Alex lacks the lapis permission, so the lapis slot stays empty.
        assertNull(alex.getOpenInventory().getTopInventory().getItem(1));
        // The three offered costs 45, 20 and 8 come back as 30, 20 and 8: costs above 30 are
        // capped.
        assertArrayEquals(new int[]{30, 20, 8}, Actions.enchant(alex, 45, 20, 8));
        alex.close();
        server.quit("Alex");

        Inventory table = new InventoryImpl.Enchanting();
        steve.open(table);
        // Steve, an op since Order 2, gets a full stack of lapis put into slot 1.
        assertEquals(64, table.getItem(1).getAmount());
        InventoryClickEvent click = new InventoryClickEvent(steve.getOpenInventory(), 1);
        Bukkit.getPluginManager().callEvent(click);
        // Clicking the filled lapis slot is cancelled so the supplied lapis cannot be taken out.
        assertTrue(click.isCancelled());
        Actions.enchant(steve, 10);
        assertEquals(Material.ENCHANTED_BOOK, table.getItem(0).getType());
        // An enchant uses one of the supplied lapis, 64 down to 63.
        assertEquals(63, table.getItem(1).getAmount());
        steve.close();
        // Closing takes the supplied lapis back out of the table.
        assertNull(table.getItem(1));
    }

    @Test
    @Order(7)
    void enderChestItemsBeyondItsRowsComeBackOrDrop() {
        Inventory chest = steve.getEnderChest();
        steve.setEnderChestRows(6);
        for (int i = 0; i < 27; i++) chest.setItem(i, new ItemStack(Material.STONE));
        chest.setItem(40, new ItemStack(Material.DIAMOND, 5));
        // Shrinking to 3 rows leaves the diamond in slot 40 beyond the last slot, while the first
        // 27 slots stay full.
        steve.setEnderChestRows(3);
        steve.open(chest);
        steve.close();
        assertNull(chest.getContents()[40]);
        // Opening and closing the chest moves the out-of-range diamonds into the player's
        // inventory, the first stack landing in slot 0; isSimilar ignores the amount.
        assertTrue(steve.getInventory().getItem(0).isSimilar(new ItemStack(Material.DIAMOND)));

        // Filling all 36 inventory slots leaves no room, so the next out-of-range item has to be
        // dropped.
        for (int i = 0; i < 36; i++) steve.getInventory().setItem(i, new ItemStack(Material.STONE));
        steve.setEnderChestRows(6);
        chest.setItem(41, new ItemStack(Material.EMERALD));
        steve.setEnderChestRows(3);
        steve.inbox().clear();
        steve.open(chest);
        steve.close();
        assertNull(chest.getContents()[41]);
        assertEquals(List.of("Server » Veci mimo sloty endertruhly byly vyhozeny na zem!"), steve.inbox().lines());
        // The emerald lies in the world as a dropped item entity.
        assertTrue(((CraftWorld) steve.getWorld()).getEntities().stream().anyMatch(e -> e instanceof org.bukkit.entity.Item item
                && item.getItemStack().getType() == Material.EMERALD));
    }

    @Test
    @Order(8)
    void helpIsReplacedByTheConfiguredMessages() {
        assertEquals(List.of("Hello Steve, try /onlinetime."), said(steve, "/help"));
        // The alias "/?" with a page argument gets the same configured text.
        assertEquals(List.of("Hello Steve, try /onlinetime."), said(steve, "/? 2"));
        // "/helpme" only starts with help, so it is not replaced and reaches the server's
        // unknown-command reply.
        assertEquals(List.of("Unknown command. Type \"/help\" for help."), said(steve, "/helpme"));
    }

    @Test
    @Order(9)
    void soundBlockerDropsTheConfiguredSounds() {
        List<Object> sent = new CopyOnWriteArrayList<>();
        // Outbound writes pass from the pipeline's tail towards its head, so a handler added after
        // the encoder sees packet objects before they are encoded.
        steve.getHandle().connection.connection.channel.pipeline().addAfter("encoder", "test", new ChannelOutboundHandlerAdapter() {
            @Override
            public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
                sent.add(msg);
                ctx.write(msg, promise);
            }
        });
        server.runConsoleCommand("playsound ENTITY_VILLAGER_NO Steve");
        server.runConsoleCommand("playsound ENTITY_PLAYER_LEVELUP Steve");
        // Only the level-up sound reaches the channel; the blocked villager sound is dropped
        // before it is written.
        assertEquals(List.of(new ClientboundSoundPacket(Sound.ENTITY_PLAYER_LEVELUP, 1, 1)), sent);
    }
}
