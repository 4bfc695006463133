/*
 * Integration tests for PlayerRepository in which each simulated server has its own RedisHandler
 * and SyncManager, and all of them share the core database loaded through the ASQL factory. The
 * @BeforeAll recreates the schema, clears left-over Redis keys and starts servers a and b in turn,
 * and @AfterAll closes every sync manager and Redis connection and drops the schema. The tests
 * cover storing and loading players, publishing a player to the cluster, the cluster lock that
 * orders saves, tokens, attributes, cache clearing and the JSON merge of conflicting changes.
 * Player names begin with Bpt so that the cleanup key pattern matches their leftovers.
 */
package cz.lorvivex.blibs.shared.player;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.lorvivex.blibs.shared.databases.ConnectionFactories;
import cz.lorvivex.blibs.shared.databases.ConnectionInfo;
import cz.lorvivex.blibs.shared.databases.DatabaseHandler;
import cz.lorvivex.blibs.shared.databases.asql.ASQLDatabaseConnection;
import cz.lorvivex.blibs.shared.dataholder.Config;
import cz.lorvivex.blibs.shared.player.attribute.CachedAttributeWrapper;
import cz.lorvivex.blibs.shared.player.attribute.ModelAttribute;
import cz.lorvivex.blibs.shared.player.attribute.ModelAttributeCluster;
import cz.lorvivex.blibs.shared.player.attribute.PersistentAttribute;
import cz.lorvivex.blibs.shared.player.attribute.PlayerAttributeProvider;
import cz.lorvivex.blibs.shared.player.attribute.PlayerAttributes;
import cz.lorvivex.blibs.shared.player.cluster.MergingStrategy;
import cz.lorvivex.blibs.shared.player.sync.RevalidateBasicDataMessage;
import cz.lorvivex.blibs.shared.redis.RedisHandler;
import cz.lorvivex.blibs.shared.redis.SyncManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import static cz.lorvivex.blibs.Harness.await;
import static cz.lorvivex.blibs.Harness.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Two (or three) repositories on one MariaDB database and one Redis channel stand for servers that
 * share players.
 */
class PlayerRepositoryTest {
    /**
     * The random suffix keeps the pub/sub traffic of this run apart from any other run, while the
     * fixed schema name is dropped and recreated at start.
     */
    private static final String DB = "blibs_players_test", CHANNEL = "blibs-players-test-" + UUID.randomUUID();
    private static final Logger LOG = Logger.getLogger("PlayerRepositoryTest");
    /**
     * The two lists grow in step, one entry per server() call, so the newest SyncManager is always
     * at syncs.size() - 1 and teardown can close them all.
     */
    private static final List<RedisHandler> redises = new ArrayList<>();
    private static final List<SyncManager> syncs = new ArrayList<>();
    private static DatabaseHandler<ASQLDatabaseConnection> dbs;
    private static PlayerRepository<TestPlayer> a, b;

    /**
     * A plug-in's player class; the one set in held stops inside its save (under the cluster lock)
     * until release opens.
     */
    static class TestPlayer extends CorePlayer {
        /**
         * Volatile because the test thread sets it while a save thread reads it.
         */
        static volatile TestPlayer held;
        /**
         * inLock tells the test that the held player's save has reached getData, and release lets
         * it continue, with a 10 second limit so a failure cannot hang the run. Each latch opens
         * only once, so only one hold can happen per run.
         */
        static final CountDownLatch inLock = new CountDownLatch(1), release = new CountDownLatch(1);

        @Override
        public LinkedHashMap<String, Object> getData() {
            // Only the held instance blocks; every other player, including other servers' copies
            // of the same one, returns its data at once.
            if (this == held) {
                inLock.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return super.getData();
        }
    }

    static class Stats {
        int wins;
        long bestTime;
    }

    private static long votesInDb(String name) throws Exception {
        // Reads the column straight from the database, past every repository cache, so assertions
        // see what was actually written.
        ResultSet rs = dbs.getCoreDB().query("SELECT votes FROM FireCorePlayer WHERE name = ?", name).get();
        assertTrue(rs.next());
        return rs.getLong("votes");
    }

    /**
     * One server: its own Redis handler and sync manager, the shared core database, on the cluster.
     */
    private static PlayerRepository<TestPlayer> server() throws InterruptedException {
        RedisHandler redis = new RedisHandler();
        assertTrue(redis.connect("127.0.0.1", 6379, null));
        redises.add(redis);
        syncs.add(new SyncManager(redis, LOG, CHANNEL));
        // Waits until Redis counts as many subscribers on the channel as there are sync managers,
        // for example 3 when the third server starts, so the new server receives the others'
        // messages from its first one.
        await(() -> {
            long[] n = new long[1];
            // The one-element array carries the count out of the lambda, because a lambda cannot
            // assign a local variable.
            redis.executeOutgoing(j -> n[0] = j.pubsubNumSub(CHANNEL).get(CHANNEL));
            return n[0] == syncs.size();
        });
        // The player factory ignores its arguments and returns a fresh TestPlayer.
        PlayerRepository<TestPlayer> repo = new PlayerRepository<>(syncs.get(syncs.size() - 1), dbs, (r, p) -> new TestPlayer(), LOG);
        repo.joinCluster();
        return repo;
    }

    @BeforeAll
    static void start() throws Exception {
        LOG.setLevel(Level.WARNING);
        sql("DROP DATABASE IF EXISTS " + DB);
        sql("CREATE DATABASE " + DB);
        Config cfg = new Config("players-test.yml").set("Core.Host", "127.0.0.1").set("Core.Port", 3306)
                .set("Core.Database", DB).set("Core.User", "root").set("Core.Password", "");
        dbs = new DatabaseHandler<>(null, ConnectionFactories.ASQL);
        // A single ConnectionInfo from the Core section becomes the core database, which votesInDb
        // queries directly.
        dbs.loadDatabasesForTest(ConnectionInfo.load(null, cfg, "Core"));
        RedisHandler cleaner = new RedisHandler();
        cleaner.connect("127.0.0.1", 6379, null);
        // Also lock queues that a killed run left behind.
        cleaner.executeOutgoing(j -> {
            j.del(PlayerRepository.PUBLISHED_PLAYERS_KEY);
            // Matches keys under any blibs:<part>: prefix that start with Bpt or bpt, which covers
            // this class's player and attribute names.
            j.keys("blibs:*:[Bb]pt*").forEach(j::del);
        });
        cleaner.disconnect();
        // The servers start one after another, so each server() call waits for the right
        // subscriber count, first 1 and then 2.
        a = server();
        b = server();
    }

    @AfterAll
    static void stop() {
        // The shared published-players key is removed through the first handler before any
        // connection closes.
        redises.get(0).deleteData(PlayerRepository.PUBLISHED_PLAYERS_KEY);
        // Sync managers close before the Redis handlers they use are disconnected.
        syncs.forEach(SyncManager::close);
        redises.forEach(RedisHandler::disconnect);
        dbs.removeDatabases();
        sql("DROP DATABASE IF EXISTS " + DB);
    }

    @Test
    void createdPlayerIsStoredOnce() throws Exception {
        TestPlayer anna = a.createPlayer("BptAnna");
        assertEquals("BptAnna", anna.getName());
        assertTrue(anna.getId() > 0);
        // b sees the new player at once because the row is in the shared database, not only in a's
        // cache.
        assertTrue(b.existsPlayer("BptAnna"));
        assertFalse(b.existsPlayer("BptNobody"));
        assertNull(b.getPlayer("BptNobody"));
        // Creating a name that already exists returns the stored row's id instead of inserting a
        // second row.
        assertEquals(anna.getId(), b.createPlayer("BptAnna").getId());

        // A stored row that fails to load is not taken for a missing one and overwritten.
        sql("INSERT INTO " + DB + ".FireCorePlayer (name, uuid, votes) VALUES ('BptBroken', 'not-a-uuid', 9)");
        assertThrows(RuntimeException.class, () -> a.createPlayer("BptBroken"));
        assertEquals(9, votesInDb("BptBroken"));
    }

    @Test
    void savedPlayerLoadsBackFromTheDatabase() {
        TestPlayer bert = a.createPlayer("BptBert");
        UUID uuid = UUID.randomUUID();
        Timestamp seen = Timestamp.valueOf("2024-01-05 15:04:05");
        bert.setUuid(uuid);
        bert.setVotes(3);
        bert.setOnline(true);
        bert.setLastOnline(seen);
        bert.getIgnoreList().addAll(List.of("Cid", "Dan"));
        // An empty result means the save reported no conflicting fields.
        assertTrue(a.savePlayer(bert).isEmpty());

        // With true as the second argument, getPlayer returns null for a player that this server
        // neither caches nor has published; the one-argument call below loads it from the
        // database.
        assertNull(b.getPlayer("BptBert", true));
        TestPlayer loaded = b.getPlayer("BptBert");
        assertNotSame(bert, loaded);
        // The fields are compared as one list so a single failure shows all of them; votes is
        // given as 3L to match the long value.
        assertEquals(List.of(uuid, 3L, true, seen, List.of("Cid", "Dan")),
                List.of(loaded.getUuid(), loaded.getVotes(), loaded.isOnline(), loaded.getLastOnline(), loaded.getIgnoreList()));

        // An immutable list set in place of the loaded one is saved too.
        loaded.setIgnoreList(List.of("Eve"));
        assertTrue(b.savePlayer(loaded).isEmpty());
        assertEquals(List.of("Eve"), a.getPlayer("BptBert").getIgnoreList());
    }

    @Test
    void publishedPlayerIsSharedAcrossServers() throws Exception {
        TestPlayer stale = a.createPlayer("BptSteve");
        // Publishing returns a new live instance, different from the one createPlayer returned
        // earlier; unpublishing returns null.
        TestPlayer steve = a.changePlayerClusterState("BptSteve", true);
        assertNotNull(steve);
        assertEquals("BptSteve", steve.getName());
        assertSame(steve, a.getPlayer("BptSteve"));
        assertTrue(a.isPublished("BptSteve"));
        assertTrue(a.isPlayerCached("BptSteve"));
        assertTrue(a.getOnlinePlayers().contains("BptSteve"));
        // b learns of the publication through a Redis message, so the test polls instead of
        // checking once.
        await(() -> b.isPublished("BptSteve"));
        assertEquals("BptSteve", b.getPlayer("BptSteve", true).getName());

        // Saving an instance other than the published one is refused and changes nothing.
        stale.setVotes(99);
        // The refused save must not write 99: the database reads 7 right after the next
        // modification.
        assertThrows(IllegalStateException.class, () -> a.savePlayer(stale));

        // The change is written to the database before modifyAndPublish returns, while b sees it
        // only once the sync message arrives.
        a.modifyAndPublish("BptSteve", p -> p.setVotes(7));
        assertEquals(7, votesInDb("BptSteve"));
        await(() -> b.getPlayer("BptSteve", true).getVotes() == 7);

        // A server that joins later takes over the published players, and its saves reach the others.
        PlayerRepository<TestPlayer> c = server();
        assertEquals(7, c.getPlayer("BptSteve", true).getVotes());
        c.modifyAndPublish("BptSteve", p -> p.setVotes(8));
        // steve is a's own published object, so c's change is applied in place on that same
        // instance.
        await(() -> steve.getVotes() == 8 && b.getPlayer("BptSteve", true).getVotes() == 8);

        assertNull(a.changePlayerClusterState("BptSteve", false));
        assertFalse(a.isPublished("BptSteve"));
        await(() -> !b.isPublished("BptSteve") && !c.isPublished("BptSteve"));
    }

    @Test
    void clusterLockKeepsSavesApart() throws Exception {
        // b must see the player as published before the saves start, so that both saves go through
        // the cluster lock.
        TestPlayer onA = a.changePlayerClusterState("BptLock", true);
        await(() -> b.isPublished("BptLock"));
        // From here on, a's save of onA blocks inside getData until release opens.
        TestPlayer.held = onA;
        // The saves run on their own threads, as a server's async tasks do.
        ExecutorService servers = Executors.newCachedThreadPool();
        CompletableFuture<Set<String>> saveA = CompletableFuture.supplyAsync(() -> a.modifyAndPublish("BptLock", p -> p.setVotes(5)), servers);
        // Waiting for inLock ensures that A holds the lock before B starts its save.
        assertTrue(TestPlayer.inLock.await(5, TimeUnit.SECONDS));
        CompletableFuture<Set<String>> saveB = CompletableFuture.supplyAsync(() -> b.modifyAndPublish("BptLock", p -> p.setVotes(7)), servers);
        // The 700 ms pause gives B time to reach the lock; B unfinished and the database still at
        // 0 show that B waits and A has not written yet.
        Thread.sleep(700);
        assertFalse(saveB.isDone());
        assertEquals(0, votesInDb("BptLock"));

        TestPlayer.release.countDown();
        // A's save reports no conflicts.
        assertEquals(Set.of(), saveA.get(5, TimeUnit.SECONDS));
        // A's change arrived while B waited: B reports the conflict, and the incoming value wins.
        assertEquals(Set.of("votes"), saveB.get(5, TimeUnit.SECONDS));
        assertEquals(5, votesInDb("BptLock"));
        assertEquals(5, b.getPlayer("BptLock", true).getVotes());
        // Both servers end at 5, and B's 7 is dropped.
        assertEquals(5, onA.getVotes());
        servers.shutdown();
    }

    @Test
    void concurrentSavesOnOneServerEachReleaseTheirLock() throws Exception {
        ExecutorService tasks = Executors.newFixedThreadPool(4);
        List<CompletableFuture<Void>> saves = new ArrayList<>();
        // Each of the four players gets its own task and 25 increments; a lost update or a lock
        // that is never released would show as a count below 25 or as the 60 second timeout.
        for (int i = 0; i < 4; i++) {
            String name = "BptRace" + i;
            a.changePlayerClusterState(name, true);
            saves.add(CompletableFuture.runAsync(() -> {
                // Each increment reads the current published value, so 25 steps from 0 give 25.
                for (int n = 0; n < 25; n++) a.modifyAndPublish(name, p -> p.setVotes(p.getVotes() + 1));
            }, tasks));
        }
        CompletableFuture.allOf(saves.toArray(new CompletableFuture[0])).get(60, TimeUnit.SECONDS);
        for (int i = 0; i < 4; i++) assertEquals(25, votesInDb("BptRace" + i));
        tasks.shutdown();
    }

    @Test
    void tokensArePersisted() {
        TestPlayer tom = a.createPlayer("BptTom");
        assertEquals(0, tom.getTokens());
        assertTrue(tom.setTokens(100));
        assertTrue(tom.addTokens(10));
        assertTrue(tom.removeTokens(30));
        // 100 set, then plus 10 gives 110, then minus 30 gives 80.
        assertEquals(80, tom.getTokens());
        // BptTom is not published, so b loads it from the database, which shows each token change
        // was written through at once.
        assertEquals(80, b.getPlayer("BptTom").getTokens());
    }

    @Test
    void publishedPlayersTokensReachTheOtherServer() throws Exception {
        TestPlayer onA = a.changePlayerClusterState("BptTokens", true);
        await(() -> b.isPublished("BptTokens"));
        TestPlayer onB = b.getPlayer("BptTokens", true);
        assertEquals(0, onB.getTokens());
        assertTrue(onA.addTokens(12));
        // onB is b's own instance, updated when a's change message arrives.
        await(() -> onB.getTokens() == 12);
        // B adds to A's 12 rather than to its own stale 0.
        assertTrue(onB.addTokens(3));
        await(() -> onA.getTokens() == 15);
        // The same total can also be read through the attribute provider as a Long model attribute
        // named "tokens".
        assertEquals(15, a.getAttributeProvider().modelAttribute("BptTokens", "tokens", Long.class, 0L).direct().getValue());
    }

    @Test
    void attributesAreReadWrittenAndRevalidated() throws Exception {
        PlayerAttributeProvider onA = a.getAttributeProvider(), onB = b.getAttributeProvider();
        // Direct wrappers see each write at once, while the cached ones change only when a sync
        // message or revalidateAll refreshes them.
        PersistentAttribute<String> rank = onA.persistentAttribute("BptAttr", "bptRank", String.class, "none").direct();
        CachedAttributeWrapper<String> rankA = onA.persistentAttribute("BptAttr", "bptRank", String.class, "none").cached(),
                rankB = onB.persistentAttribute("BptAttr", "bptRank", String.class, "none").cached();
        CachedAttributeWrapper<Integer> levelB = onB.persistentAttribute("BptAttr", "bptLevel", Integer.class, 1).cached();
        assertEquals("none", rank.getValue());
        assertEquals("none", rankB.getValue());
        assertEquals(1, levelB.getValue());

        assertTrue(rankA.setValue("vip"));
        assertEquals("vip", rank.getValue());
        // A write through a cached wrapper on a reaches the cached wrapper on b by message, so the
        // test polls.
        await(() -> "vip".equals(rankB.getValue()));

        assertTrue(rank.setValue("admin"));
        // setValue takes a function of the old value; this one ignores it and sets 4, on an
        // attribute looked up without a default.
        assertTrue(onA.persistentAttribute("BptAttr", "bptLevel", Integer.class).direct().setValue(l -> 4));
        // The cached values on b are refreshed explicitly here instead of being awaited.
        PlayerAttributes.revalidateAll(rankB, levelB);
        assertEquals("admin", rankB.getValue());
        assertEquals(4, levelB.getValue());
        // A Character stored as SQL NULL or as an empty text reads back as null.
        PersistentAttribute<Character> initial = onA.persistentAttribute("BptAttr", "bptInitial", Character.class, 'a').direct();
        assertTrue(initial.setValue(c -> null));
        assertNull(initial.getValue());
        sql("UPDATE " + DB + ".player_persistent SET value = '' WHERE user = 'BptAttr' AND name = 'bptInitial'");
        assertNull(initial.getValue());
        rankA.close();
        rankB.close();
        levelB.close();

        ModelAttribute<Integer> kills = onA.modelAttribute("BptAttr", "bptKills", Integer.class, 0).direct();
        // The functions apply in turn: 0 + 2 = 2, then 2 + 3 = 5, and b reads 5.
        assertTrue(kills.setValue(k -> k + 2));
        assertTrue(kills.setValue(k -> k + 3));
        assertEquals(5, onB.modelAttribute("BptAttr", "bptKills", Integer.class, 0).direct().getValue());

        // The cluster groups the wins and bestTime model attributes under bpt_stats and fills the
        // Stats fields of the same names; they start at 0, so wins++ gives 1.
        ModelAttributeCluster<Stats> stats = onA.cluster("BptAttr", "bpt_stats", Stats.class,
                onA.modelAttribute("BptAttr", "wins", Integer.class, 0).direct(),
                onA.modelAttribute("BptAttr", "bestTime", Long.class, 0L).direct());
        assertTrue(stats.setValue(s -> {
            s.wins++;
            s.bestTime = 42L;
            return s;
        }));
        // b builds its own cluster over the same attributes and reads back 1 and 42.
        Stats read = onB.cluster("BptAttr", "bpt_stats", Stats.class,
                onB.modelAttribute("BptAttr", "wins", Integer.class, 0).direct(),
                onB.modelAttribute("BptAttr", "bestTime", Long.class, 0L).direct()).getValue();
        assertEquals(List.of(1, 42L), List.of(read.wins, read.bestTime));
    }

    @Test
    void clearingCachesForgetsPublishedPlayers() throws Exception {
        a.changePlayerClusterState("BptCleo", true);
        // A Redis key named after the player, which clearRedisCache must remove.
        redises.get(0).setData("BptCleo", "cached");
        a.clearRedisCache();
        assertFalse(redises.get(0).exists("BptCleo"));

        // clearCache drops a's published players and its online list, but the database row stays,
        // so the one-argument getPlayer loads the player again.
        a.clearCache();
        assertFalse(a.isPublished("BptCleo"));
        assertTrue(a.getOnlinePlayers().isEmpty());
        assertNull(a.getPlayer("BptCleo", true));
        assertEquals("BptCleo", a.getPlayer("BptCleo").getName());
        // b still has the player published, so clearing a's caches is local to a.
        await(() -> b.isPublished("BptCleo"));
    }

    @Test
    void forceOverwriteMergesNestedChangesAndReportsConflicts() {
        List<String> log = new ArrayList<>();
        // Traced: votes did not change in the incoming message (1 to 1), so the local 2 stays;
        // eco.tokens changed on both sides (1 to 2 incoming, 1 to 3 local), so the incoming 2 wins
        // and is reported; voteServer was added on both sides, so the incoming "x" wins and is
        // reported; coins is the same everywhere. One log line is written per conflict, two in
        // all.
        JsonObject old = JsonParser.parseString("{\"votes\":1,\"eco\":{\"tokens\":1,\"coins\":1}}").getAsJsonObject(),
                in = JsonParser.parseString("{\"votes\":1,\"eco\":{\"tokens\":2,\"coins\":1},\"voteServer\":\"x\"}").getAsJsonObject(),
                out = JsonParser.parseString("{\"votes\":2,\"eco\":{\"tokens\":3,\"coins\":1},\"voteServer\":\"y\"}").getAsJsonObject();
        Set<String> conflicts = MergingStrategy.forceOverwriteAndLog(log::add)
                .mergeChanges(new RevalidateBasicDataMessage("BptMerge", old, in), out, old, () -> { });
        assertEquals(JsonParser.parseString("{\"votes\":2,\"eco\":{\"tokens\":2,\"coins\":1},\"voteServer\":\"x\"}"), out);
        assertEquals(Set.of("eco.tokens", "voteServer"), conflicts);
        assertEquals(2, log.size());

        // A nested object that both sides added, so neither old snapshot has it.
        JsonObject added = JsonParser.parseString("{\"stats\":{\"wins\":2}}").getAsJsonObject();
        // Both sides added stats.wins, 1 incoming and 2 locally; the incoming 1 replaces the local
        // 2, and the conflict is reported under the nested path.
        assertEquals(Set.of("stats.wins"), MergingStrategy.forceOverwriteAndLog(log::add).mergeChanges(new RevalidateBasicDataMessage("BptMerge",
                new JsonObject(), JsonParser.parseString("{\"stats\":{\"wins\":1}}")), added, new JsonObject(), () -> { }));
        assertEquals(JsonParser.parseString("{\"stats\":{\"wins\":1}}"), added);
    }
}
