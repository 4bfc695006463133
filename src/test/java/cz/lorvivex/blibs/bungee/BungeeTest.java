/*
 * Integration tests for the proxy side of the plugin. One proxy and one enabled plugin are shared
 * by all tests. A separate RedisHandler, the peer, feeds every message on "data" and "reinit" into
 * static queues, and also publishes messages as if another proxy had sent them. Tests log players
 * in and out or publish messages, then check the queues, the plugin's managers and MariaDB rows.
 * Rows for nicks starting with BgT are cleared before and after the run.
 */
package cz.lorvivex.blibs.bungee;

import com.google.gson.JsonObject;

import cz.lorvivex.blibs.Harness;
import cz.lorvivex.blibs.bungee.cons.BProxyPlayer;
import cz.lorvivex.blibs.bungee.enums.Notify;
import cz.lorvivex.blibs.bungee.enums.Ping;
import cz.lorvivex.blibs.bungee.managers.NetworkManager;
import cz.lorvivex.blibs.shared.redis.RedisHandler;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.bungee.StandInProxy;

import static cz.lorvivex.blibs.Harness.await;
import static cz.lorvivex.blibs.Harness.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The proxy side on the proxy stand-in with RedisBungee, MariaDB and Redis; peer is another proxy's Redis. */
class BungeeTest {
    /**
     * Blocking queues let tests wait for a message with a timeout instead of sleeping.
     */
    private static final BlockingQueue<JsonObject> data = new LinkedBlockingQueue<>(), reinit = new LinkedBlockingQueue<>();
    private static StandInProxy proxy;
    private static Bungee plugin;
    private static RedisHandler peer;

    @BeforeAll
    static void enable() throws Exception {
        Harness.schema();
        proxy = StandInProxy.start(new File("target/proxy"));
        // Rows left by an earlier run are removed, so each COUNT check later sees exactly 1 row.
        sql("DELETE FROM core.DataPlayer WHERE nick LIKE 'BgT%'");
        // The row must exist with maintenance 1 before the plugin enables, because the maintenance
        // test expects true at start. ON DUPLICATE KEY lets reruns pass.
        sql("INSERT INTO core.DataServer (server, maintenance) VALUES ('proxy', 1) ON DUPLICATE KEY UPDATE maintenance = 1");
        plugin = Harness.bungee(proxy);
        peer = new RedisHandler();
        peer.connect("127.0.0.1", 6379, null);
        peer.listen(data::add, "data");
        peer.listen(reinit::add, "reinit");
        // The proxy's four handlers and the peer's two subscriptions are up.
        await(() -> subscribers("data") >= 3 && subscribers("BasicCore") >= 2 && subscribers("reinit") >= 1);
    }

    private static long subscribers(String channel) {
        // A one-element array is used because the lambda cannot assign a local variable.
        long[] count = new long[1];
        // PUBSUB NUMSUB counts the subscribers of the channel across all Redis clients, the peer
        // included.
        peer.executeOutgoing(jedis -> count[0] = jedis.pubsubNumSub(channel).get(channel));
        return count[0];
    }

    @AfterAll
    static void disable() {
        proxy.disable(plugin);
        peer.disconnect();
        sql("DELETE FROM core.DataPlayer WHERE nick LIKE 'BgT%'");
        sql("DELETE FROM core.DataServer WHERE server = 'proxy'");
    }

    @Test
    void badNameIsRefusedWithWrongName() {
        // login returns the refusal text, or null when the player is let in.
        assertEquals("A name has 3 to 16 letters, digits or underscores.", proxy.login("x!"));
        assertNull(proxy.getPlayer("x!"));
    }

    @Test
    void loginLoadsAndPublishesLoadDisconnectUnloads() throws Exception {
        // Messages from earlier tests are dropped, so the next poll sees this login's load.
        data.clear();
        assertNull(proxy.login("BgTSteve"));
        // poll gives null after 5 s, and the next line then fails with a NullPointerException.
        JsonObject load = data.poll(5, TimeUnit.SECONDS);
        assertEquals("load", load.get("type").getAsString());
        assertEquals("BgTSteve", load.get("name").getAsString());
        // The lookup uses a lower-case name, so player lookup ignores case.
        assertNotNull(plugin.getPlayerManager().getPlayer("bgtsteve"));
        // The row is written asynchronously, so the test waits for it.
        await(() -> sql("SELECT COUNT(*) FROM core.DataPlayer WHERE nick = 'BgTSteve'") == 1);

        proxy.disconnect("BgTSteve");
        assertEquals("unload", data.poll(5, TimeUnit.SECONDS).get("type").getAsString());
        assertNull(plugin.getPlayerManager().getPlayer("BgTSteve"));
    }

    @Test
    void syncDataLoadsThePlayersRowAndRemovesIt() throws Exception {
        // ignoring is stored as comma-separated names. pingBR is not set, so it keeps its column
        // default, which the test expects to be on.
        sql("INSERT INTO core.DataPlayer (nick, busy, ignoring, pingA) VALUES ('BgTAnna', 1, 'BgTSteve,BgTAlex', 0)");
        // A load message from another proxy makes the plugin read this row from MariaDB.
        peer.publish("data", message("load", "BgTAnna"));
        await(() -> plugin.getPlayerManager().getPlayer("BgTAnna") != null);
        BProxyPlayer anna = plugin.getPlayerManager().getPlayer("BgTAnna");
        assertTrue(anna.hasToggledBusy());
        assertEquals(List.of("BgTSteve", "BgTAlex"), anna.getIgnoring());
        assertFalse(anna.hasToggledPing(Ping.A));
        assertTrue(anna.hasToggledPing(Ping.BR));

        peer.publish("data", message("unload", "BgTAnna"));
        await(() -> plugin.getPlayerManager().getPlayer("BgTAnna") == null);
    }

    private static JsonObject message(String type, String name) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.addProperty("name", name);
        return message;
    }

    @Test
    void syncInitAnswersReinitWithItsStartUpTime() throws Exception {
        // An empty message on BasicCore makes the proxy answer on reinit with its name mapped to
        // its start-up time in milliseconds.
        peer.publish("BasicCore", new JsonObject());
        long started = reinit.poll(5, TimeUnit.SECONDS).get("proxy-1").getAsLong();
        assertEquals(plugin.getNetworkManager().getProxyStartUpTime("proxy-1"), started);
        assertTrue(started > 0 && started <= System.currentTimeMillis());
    }

    @Test
    void networkManagerSeesThePlayersAndSendsToTheEmptiestLobby() throws Exception {
        NetworkManager network = plugin.getNetworkManager();
        proxy.login("BgTAlex");
        proxy.login("BgTBob");
        ProxiedPlayer bob = proxy.getPlayer("BgTBob");
        assertEquals(List.of("BgTAlex", "BgTBob"), network.getOnlinePlayers().stream().sorted().toList());
        assertEquals(2, network.getTotalPlayerCount());
        // The server list is sorted by name.
        assertEquals(List.of("lobby1", "lobby2", "survival"), network.getAllServers());
        assertEquals("proxy-1", network.getProxy(bob.getUniqueId()));
        // Both players land on lobby1. So with lobby1 at 2 and lobby2 at 0, the emptiest lobby is
        // lobby2.
        assertEquals(2, network.getPlayersOnServer("lobby1").size());

        network.sendPlayerToLobby(bob);
        assertEquals("lobby2", network.getServerFor(bob.getUniqueId()).getName());
        proxy.disconnect("BgTAlex");
        proxy.disconnect("BgTBob");
    }

    @Test
    void aNewPlayerGetsItsPrefixAndSavesItsNotifyAndPingToggles() throws Exception {
        // LuckPerms rows give BgTNew the group bgtvip, whose permission prefix.100.&aVIP yields
        // the prefix &aVIP.
        sql("INSERT INTO permise.luckperms_players VALUES ('bgt-new', 'BgTNew')");
        sql("INSERT INTO permise.luckperms_user_permissions VALUES ('bgt-new', 'group.bgtvip')");
        sql("INSERT INTO permise.luckperms_group_permissions VALUES ('bgtvip', 'prefix.100.&aVIP')");
        try {
            assertNull(proxy.login("BgTNew"));
            BProxyPlayer player = plugin.getPlayerManager().getPlayer("BgTNew");
            assertEquals("&aVIP", player.getPrefix());
            // The row must exist before toggling, since each toggle updates it.
            await(() -> sql("SELECT COUNT(*) FROM core.DataPlayer WHERE nick = 'BgTNew'") == 1);
            player.toggleNotify(Notify.B, false);
            // Toggles are saved asynchronously.
            await(() -> sql("SELECT notifyB FROM core.DataPlayer WHERE nick = 'BgTNew'") == 0);
            player.togglePing(Ping.PM, false);
            // The ping toggle keeps the notify one; the columns not toggled stay on.
            await(() -> sql("SELECT CONCAT(notifyBJ, notifyB, pingA, pingPM) FROM core.DataPlayer WHERE nick = 'BgTNew'") == 1010);
        } finally {
            proxy.disconnect("BgTNew");
            // The LuckPerms rows are removed even when an assertion fails, because the BgT cleanup
            // does not reach them.
            sql("DELETE FROM permise.luckperms_players WHERE uuid = 'bgt-new'");
            sql("DELETE FROM permise.luckperms_user_permissions WHERE uuid = 'bgt-new'");
            sql("DELETE FROM permise.luckperms_group_permissions WHERE name = 'bgtvip'");
        }
    }

    @Test
    void maintenanceStatusComesFromTheProxyRowAndIsSaved() throws Exception {
        // This is true from the row inserted in enable().
        assertTrue(plugin.getMaintenanceManager().getStatus());
        plugin.getMaintenanceManager().setStatus(false);
        // The new status is saved asynchronously.
        await(() -> sql("SELECT maintenance FROM core.DataServer WHERE server = 'proxy'") == 0);
    }
}
