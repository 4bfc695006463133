/*
 * Stores player records in a MySQL table and, once clustering is on, keeps a set of "published"
 * players mirrored in memory on every node through Redis. joinCluster reads the published name
 * list from Redis, loads those players into the local maps and registers three message listeners.
 * After that, saving a published player queues on a Redis list lock, writes the row, broadcasts
 * the old and new JSON, and returns any merge conflicts recorded while it waited. Incoming
 * messages publish or unpublish players, merge remote changes into the local instance, or
 * revalidate matching cached attributes. Players that are not published are read from and written
 * to the database directly.
 */
package cz.lorvivex.blibs.shared.player;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import redis.clients.jedis.Jedis;
import cz.lorvivex.blibs.shared.databases.DatabaseHandler;
import cz.lorvivex.blibs.shared.databases.hikari.DatabaseConnection;
import cz.lorvivex.blibs.shared.player.attribute.CachedAttributeWrapper;
import cz.lorvivex.blibs.shared.player.attribute.PlayerAttributeProvider;
import cz.lorvivex.blibs.shared.player.attribute.ScopedAttributeProvider;
import cz.lorvivex.blibs.shared.player.cluster.MergingStrategy;
import cz.lorvivex.blibs.shared.player.sync.PublishStateChangeMessage;
import cz.lorvivex.blibs.shared.player.sync.RevalidateAttributeMessage;
import cz.lorvivex.blibs.shared.player.sync.RevalidateBasicDataMessage;
import cz.lorvivex.blibs.shared.redis.RedisHandler;
import cz.lorvivex.blibs.shared.redis.SyncManager;
import cz.lorvivex.blibs.shared.utils.ArrayUtils;
import cz.lorvivex.blibs.shared.utils.JsonUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlayerRepository<P extends CorePlayer> {
    public static final String PUBLISHED_PLAYERS_KEY = "blibs:publishedplayers"; // STRING -> JSON list of player names
    /**
     * Message ids pair each send with the listener that joinCluster registers, so the sending and
     * receiving sides must use the same constant.
     */
    public static final String CHANGE_STATE_MESSAGE_ID = "PlayerRepository:psc";
    public static final String REVALIDATE_BASIC_MESSAGE_ID = "PlayerRepository:rbd";
    public static final String REVALIDATE_ATTRIBUTE_MESSAGE_ID = "PlayerRepository:ra";
    /* Reserved lock ids */
    private static String[] reservedLockIds = new String[] {
            "pclusterlock"
    };
    @Getter private final RedisHandler redisHandler;
    @Getter private final SyncManager syncManager;
    @Getter private final DatabaseConnection db;
    /**
     * Builds a bare player from this repository and a provider scoped to one name;
     * createPlayerBase uses it both for database loads and for players arriving in publish
     * messages.
     */
    @Getter private final BiFunction<PlayerRepository<P>, ScopedAttributeProvider, P> playerFactory;
    @Getter private final Logger logger;
    @Getter private final PlayerAttributeProvider attributeProvider;
    @Getter private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    /**
     * Holds the single live instance per published name; while clustered, savePlayer refuses any
     * other instance for these names because incoming merges update this one.
     */
    @Getter private final Map<String, P> publishedPlayers = new ConcurrentHashMap<>();
    /**
     * Last JSON this node sent or received for each published player, used as the "old" side of
     * revalidate messages and merges.
     */
    @Getter private final Map<String, JsonElement> oldPublishedPlayers = new ConcurrentHashMap<>();
    /**
     * JSON of a save this node has in progress, present from before the lock is requested until
     * savePlayer's finally block; handleRBD merges incoming changes against it.
     */
    @Getter private final Map<String, JsonElement> awaitingPublish = new ConcurrentHashMap<>();
    /**
     * Conflicts that handleRBD finds while a local save is waiting; savePlayer removes and returns
     * them.
     */
    @Getter private final Map<String, Set<String>> conflictsWhenWaiting = new ConcurrentHashMap<>();
    /**
     * Random per repository instance; this is the entry the node pushes into lock queues to mark
     * its turn.
     */
    @Getter private final String currentNodeId = UUID.randomUUID().toString();
    /**
     * With columns name and coins, the three strings become "`name`, `coins`", "?, ?" and "`name`
     * = ?, `coins` = ?"; savePlayer binds getData values in order, so that order must match
     * getSQLColumns.
     */
    @Getter private final @Language("MySQL") String sqlFormatted = CorePlayer.getSQLColumns().stream()
        .map(c -> "`" + c + "`")
            .collect(Collectors.joining(", "));
    @Getter private final @Language("MySQL") String sqlFormattedValues = CorePlayer.getSQLColumns().stream()
            .map(c -> "?")
            .collect(Collectors.joining(", "));
    @Getter private final @Language("MySQL") String sqlFormattedKeyValues = CorePlayer.getSQLColumns().stream()
        .map(c -> "`" + c + "` = ?")
            .collect(Collectors.joining(", "));
    @Getter @Setter private MergingStrategy mergingStrategy;
    /**
     * 1000 * 60 * 30 gives 1,800,000 ms, thirty minutes.
     */
    @Getter @Setter private long lastCacheTime = 0, cacheTime = 1000 * 60 * 30;
    /**
     * Gates the lock, the three listeners and the published path of savePlayer.
     */
    @Getter @Setter private boolean clusterOn = false; // Enable after joinCluster() call

    /**
     * Tables are created here, so the core database must be reachable when the repository is
     * built.
     */
    public PlayerRepository(SyncManager syncManager, DatabaseHandler<?> databaseHandler, BiFunction<PlayerRepository<P>, ScopedAttributeProvider, P> playerFactory, Logger logger) {
        this.redisHandler = syncManager.getRedisHandler();
        this.syncManager = syncManager;
        this.db = databaseHandler.getCoreDB();
        this.playerFactory = playerFactory;
        this.logger = logger;
        this.attributeProvider = new PlayerAttributeProvider(this.db);
        this.attributeProvider.setStoreCachedAttrs(this);
        // Default strategy, replaceable through the setter before merges happen.
        this.mergingStrategy = MergingStrategy.forceOverwriteAndLog(logger::severe); // Change as wanted
        PlayerAttributeProvider.preparePersistentStorage(this.db);
        this.preparePlayerStorage();
    }

    /**
     * Can run only once; a second call throws.
     */
    public void joinCluster() {
        if (this.clusterOn) {
            throw new IllegalStateException("We are already on the cluster!");
        }

        // publishedPlayers is still empty at this point, so each name is loaded from the database,
        // and names with no row are skipped.
        for (String playerName : this.getPubPlayerList()) {
            P player = this.getPlayer(playerName);
            if (player != null) this.publishedPlayers.put(playerName, player);
            if (player != null) this.oldPublishedPlayers.put(playerName, JsonParser.parseString(player.toJson()));
        }

        // Listeners are registered before clusterOn turns true, and each handler returns early
        // while it is false, so messages arriving in that gap are ignored.
        this.syncManager.listen(CHANGE_STATE_MESSAGE_ID, PublishStateChangeMessage.class, this::handlePSC);
        this.syncManager.listen(REVALIDATE_BASIC_MESSAGE_ID, RevalidateBasicDataMessage.class, this::handleRBD);
        this.syncManager.listen(REVALIDATE_ATTRIBUTE_MESSAGE_ID, RevalidateAttributeMessage.class, this::handleRA);
        this.clusterOn = true;
    }

    /**
     * This method waits until the player lock is released.
     *
     * @param lockType - Type of requested lock
     * @param playerName - Player identifier
     * @return - Unlock
     */
    public Runnable awaitClusterLock(String lockType, String playerName) {
        // search returns -1 when the id is not in the reserved list.
        if (ArrayUtils.search(reservedLockIds, lockType) != -1) {
            throw new IllegalArgumentException("Lock type " + lockType + " is reserved and cannot be used.");
        }

        return this.awaitClusterLock0(lockType, playerName);
    }

    /**
     * Each lock is a Redis list per type and player; a node pushes its id at the head and owns the
     * lock once its id is at the tail. Example: A pushes into an empty list giving [A] and
     * proceeds; B pushes giving [B, A] and polls until A's unlock pops A, leaving [B].
     */
    private Runnable awaitClusterLock0(String lockType, String playerName) {
        if (!this.clusterOn) {
            throw new IllegalStateException("Cluster is not enabled!");
        }
        Runnable unlock;
        try (Jedis jedis = this.redisHandler.getResource()) {
            final String key = "blibs:" + lockType + ":" + playerName;
            jedis.lpush(key, this.currentNodeId);
            // Unlock pops whatever is at the tail, so it must be run exactly once, by the holder,
            // after its work.
            unlock = () -> this.redisHandler.executeOutgoing(j -> j.rpop(key));
            try {
                // Wait until this node is at the tail of the lock queue
                while (!jedis.lrange(key, -1L, -1L).get(0).equals(this.currentNodeId)) {
                    Thread.sleep(200L);
                }
            } catch (Exception e) {
                unlock.run();
                // Interruption from sleep and Redis errors both end up here and are rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        }
        return unlock;
    }

    private void preparePlayerStorage() {
        // IF NOT EXISTS leaves an existing FireCorePlayer table unchanged, even if the schema has
        // since changed.
        this.db.updateMySQL("CREATE TABLE IF NOT EXISTS FireCorePlayer (" + String.join(", ", CorePlayer.getSQLSchema()) + ");");
    }

    @NotNull
    public PlayerAttributeProvider getAttributeProvider() {
        return this.attributeProvider;
    }

    public void clearCache() {
        // Only the in-memory instances are dropped; oldPublishedPlayers and the Redis name list
        // stay as they are.
        this.publishedPlayers.clear();
    }

    public void clearRedisCache() {
        // Deletes the Redis keys named exactly as the published player names; the empty check
        // avoids calling DEL with no keys.
        String[] cache = this.getOnlinePlayers().toArray(new String[0]);
        if (cache.length == 0) {
            return;
        }
        try (Jedis jedis = this.redisHandler.getResource()) {
            jedis.del(cache);
        }
    }

    @NotNull
    public P createPlayer(String playerName) {
        // Returns the cached or stored player if there is one; otherwise a new player is named and
        // saved, and that save fills in its generated id.
        P player = this.getPlayer(playerName);
        if (player == null) {
            player = this.createPlayerBase(playerName);
            player.setName(playerName);
            this.savePlayer(player);
        }
        return player;
    }

    /**
     * The mutation is applied to the instance getPlayer returns, which for published players is
     * the stored one, so savePlayer's identity check passes; the result is the set of merge
     * conflicts.
     */
    public Set<String> modifyAndPublish(String playerName, Consumer<P> playerFunc) {
        P player = this.getPlayer(playerName);

        if (player == null) {
            throw new IllegalStateException("Player " + playerName + " does not exist!");
        }
        playerFunc.accept(player);

        return this.savePlayer(player);
    }

    @Nullable
    public P getPlayer(String playerName) {
        return getPlayer(playerName, false);
    }

    @Nullable
    public P getPlayer(String playerName, boolean cachedOnly) {
        // The cache is keyed by names as given, as in isPublished.
        if (this.publishedPlayers.containsKey(playerName)) {
            return this.publishedPlayers.get(playerName);
        } else if (cachedOnly) {
            return null;
        }
        // join() blocks the caller until the query finishes. The result is null when no row
        // matches. A failure to load is logged and thrown, so it is not taken for a missing row.
        return this.db.queryMySQL("SELECT * FROM FireCorePlayer WHERE name = ?", playerName)
            .thenApplyAsync(queryResult -> {
                try {
                    if (queryResult.next()) {
                        // createPlayerBase loads custom attributes before the row's columns are
                        // applied.
                        P player = this.createPlayerBase(playerName);
                        player.populate(queryResult);
                        return player;
                    }
                } catch (Exception e) {
                    this.logger.log(Level.SEVERE, "&c[PlayerHandler] &7Failed to load player &e" + playerName + "&7 from database.", e);
                    throw new RuntimeException(e);
                }
                return null;
            }).join();
    }

    protected P createPlayerBase(String playerName) {
        ScopedAttributeProvider provider = new ScopedAttributeProvider(this.attributeProvider, playerName);
        P player = playerFactory.apply(this, provider);
        player.loadCustomAttributes(provider);
        return player;
    }

    /**
     * A query or driver failure counts as false rather than being thrown.
     */
    public boolean existsPlayer(String playerName) {
        try {
            return this.db.queryMySQL("SELECT * FROM FireCorePlayer WHERE name = ?", playerName)
                    .thenApplyAsync(rs -> {
                        try {
                            return rs.next();
                        } catch (SQLException sqlException) {
                            throw new RuntimeException(sqlException);
                        }
                    }).join();
        } catch (Exception e) {
            return false;
        }
    }

    // Returns cluster merge conflicts
    public Set<String> savePlayer(@NotNull P corePlayer) {
        String playerName = corePlayer.getName();
        // Instances other than the stored one are rejected only when the player is published and
        // clustering is on.
        if (isPublished(corePlayer.getName())
                && this.clusterOn
                && corePlayer != this.publishedPlayers.get(playerName)
        ) {
            throw new IllegalStateException("Player instance is not the same as the one stored in the repository! " +
                    "Please use the stored one using getPlayer()"
            );
        }

        // Overlays the merged JSON onto getData, but only for keys getData already has. Primitives
        // go through parsePrimitive; objects and arrays make getAsJsonPrimitive throw
        // IllegalStateException and are stored as JSON text, so {"coins":5,"tags":["a"]} becomes 5
        // and the text ["a"].
        Consumer<JsonElement> dbSaveTask = mergedData -> {
            LinkedHashMap<String, Object> data = corePlayer.getData();
            for (String key : mergedData.getAsJsonObject().keySet()) {
                if (!data.containsKey(key)) {
                    continue;
                }
                Object value;
                try {
                    value = JsonUtils.parsePrimitive(mergedData.getAsJsonObject().get(key).getAsJsonPrimitive());
                } catch (IllegalStateException stateException) {
                    value = gson.toJson(mergedData.getAsJsonObject().get(key));
                }
                data.put(key, value);
            }
            ArrayList<Object> args = Lists.newArrayList(data.values());
            // An id of -1 is written as NULL so the database assigns one. Values are bound twice,
            // once for VALUES and once for the UPDATE assignments, so with three columns args
            // grows from 3 to 6.
            String sql = "INSERT INTO FireCorePlayer (id, " + this.sqlFormatted + ") " +
                    "VALUES (" + (corePlayer.getId() != -1 ? corePlayer.getId() : "NULL") + ", " + this.sqlFormattedValues + ") " +
                    "ON DUPLICATE KEY UPDATE " + this.sqlFormattedKeyValues;
            args.addAll(Lists.newArrayList(args));
            // join blocks until the write finishes, so the id lookup below sees the new row.
            this.db.updateMySQL(sql, args.toArray()).join();
            // The id is read back by name so a freshly inserted player gets its generated id; a
            // lookup failure is logged and does not fail the save.
            this.db.queryMySQL("SELECT id FROM FireCorePlayer WHERE name = ?", playerName).thenAcceptAsync(rs -> {
                try {
                    if (rs != null && rs.next()) {
                        corePlayer.setId(rs.getInt("id"));
                    }
                } catch (Exception idException) {
                    this.logger.log(Level.SEVERE, "&c[PlayerHandler] &7Failed to get player id for &e" + playerName + "&7.",
                            idException
                    );
                }
            }).join();
        };
        Set<String> conflicts = new HashSet<>();

        if (this.isPublished(playerName) && this.clusterOn) {
            JsonElement current = JsonParser.parseString(corePlayer.toJson());
            // Registered before the lock is requested, so remote revalidations arriving during the
            // wait are merged and their conflicts recorded for this save.
            this.awaitingPublish.put(playerName, current);
            Runnable unlock = this.awaitClusterLock0("pclusterlock", playerName);

            try {
                dbSaveTask.accept(current);
                // Sends both the previous and the new JSON so receivers can work out which fields
                // changed; the old value is updated only after sending, so the next save uses this
                // one as its base.
                this.syncManager.send(REVALIDATE_BASIC_MESSAGE_ID,
                        new RevalidateBasicDataMessage(playerName, this.oldPublishedPlayers.get(playerName), current)
                );
                this.oldPublishedPlayers.put(playerName, current);
            } finally {
                // Runs even when the write or the send fails, so the conflicts are drained, the
                // pending entry is cleared and the lock is released.
                try {
                    Set<String> waitingConflicts = this.conflictsWhenWaiting.remove(playerName);
                    if (waitingConflicts != null) {
                        conflicts.addAll(waitingConflicts);
                    }
                    this.awaitingPublish.remove(playerName);
                } catch (Exception e) {
                    this.logger.log(Level.SEVERE, "&c[PlayerHandler] &7Failed to remove player from awaiting publish list.", e);
                }

                unlock.run();
            }
        } else {
            // Unpublished players, or any player while clustering is off, are written with no lock
            // and no conflicts.
            dbSaveTask.accept(JsonParser.parseString(corePlayer.toJson()));
        }

        return conflicts;
    }

    /**
     * Returns the published instance, or null when unpublishing; if the player is already in the
     * requested state, nothing is sent.
     */
    public P changePlayerClusterState(String playerName, boolean state) {
        if (!this.clusterOn) {
            throw new IllegalStateException("Cluster is not enabled!");
        } else if (state == this.isPublished(playerName)) {
            return state ? this.getPlayer(playerName, true) : null;
        }

        if (!this.existsPlayer(playerName)) {
            // The player must have a row so that publishing has data to load and broadcast.
            this.createPlayer(playerName);
        }

        // Reads the Redis name list, edits it and writes the whole list back as JSON.
        Consumer<Consumer<Set<String>>> modifyPlayersFunc = func -> {
            Set<String> list = this.getPubPlayerList();
            func.accept(list);
            try (Jedis jedis = this.redisHandler.getResource()) {
                jedis.set(PUBLISHED_PLAYERS_KEY, this.gson.toJson(list));
            }
        };

        if (state) {
            modifyPlayersFunc.accept(l -> l.add(playerName));
        } else {
            modifyPlayersFunc.accept(l -> l.remove(playerName));
        }

        // The player is not yet published here, so getPlayer loads the JSON payload from the
        // database.
        PublishStateChangeMessage msg = new PublishStateChangeMessage(playerName,
                state,
                state ?
                    JsonParser.parseString(
                        this.getPlayer(playerName).toJson()
                    ) : null
        );
        this.syncManager.send(CHANGE_STATE_MESSAGE_ID, msg);

        // The same message is applied locally with a null sender, so this node ends up in the same
        // state as the nodes receiving it.
        this.handlePSC(null, msg);
        return this.getPlayer(playerName, true);
    }

    private Set<String> getPubPlayerList() {
        try (Jedis jedis = this.redisHandler.getResource()) {
            String v = jedis.get(PUBLISHED_PLAYERS_KEY);
            // A missing key is treated as an empty list.
            if (v == null) {
                v = "[]";
            }
            return this.gson.fromJson(v, Set.class);
        }
    }

    /* Listeners */
    private void handlePSC(String sender, PublishStateChangeMessage msg) {
        if (!this.clusterOn) {
            return;
        }
        if (msg.isState()) {
            P player = this.createPlayerBase(msg.getPlayerName());
            player.populate(this.gson.fromJson(msg.getData(), CorePlayer.class), msg.getData().getAsJsonObject().keySet());
            this.publishedPlayers.put(player.getName(), player);
            this.oldPublishedPlayers.put(player.getName(), msg.getData());
        } else {
            this.publishedPlayers.remove(msg.getPlayerName());
            this.oldPublishedPlayers.remove(msg.getPlayerName());
            this.attributeProvider.unregisterAttributesFor(msg.getPlayerName());
        }
    }

    private void handleRBD(String sender, RevalidateBasicDataMessage msg) {
        if (!this.clusterOn) {
            return;
        }
        // Updates for players not published on this node are ignored.
        if (!this.isPublished(msg.getPlayerName())) {
            return;
        }
        JsonElement outgoingChange = this.awaitingPublish.get(msg.getPlayerName());

        // Only while this node has its own save in progress does the merging strategy compare the
        // incoming change with the pending and last-known JSON; any conflicts it finds are added
        // to that save's set.
        if (outgoingChange != null) {
            // The fail handler does nothing, so a failed merge has no separate effect here.
            Runnable failHandler = () -> {
            };
            JsonElement outgoingOld = this.oldPublishedPlayers.get(msg.getPlayerName());
            Set<String> conflicts = this.mergingStrategy.mergeChanges(msg, outgoingChange, outgoingOld, failHandler);
            if (!conflicts.isEmpty()) {
                this.conflictsWhenWaiting.computeIfAbsent(msg.getPlayerName(), k -> new ConcurrentSkipListSet<>())
                        .addAll(conflicts);
            }
        }

        // Remote data is then applied to the local instance, limited to the fields the change
        // indicators mark as changed between old and new.
        this.publishedPlayers.get(msg.getPlayerName()).populate(
                this.gson.fromJson(msg.getData(), CorePlayer.class),
                MergingStrategy.buildChangeIndicators(null, msg.getData(), msg.getOld())
        );
    }

    @SuppressWarnings("unchecked")
    private void handleRA(String sender, RevalidateAttributeMessage msg) {
        for (CachedAttributeWrapper<?> attr : this.attributeProvider.getCachedAttributes()) {
            if (msg.getUser().equals(attr.getUser()) && msg.getName().equals(attr.getName())) {
                try {
                    CachedAttributeWrapper<Object> dattr = (CachedAttributeWrapper<Object>) attr;
                    dattr.revalidate(this.gson.fromJson(msg.getData(), dattr.getType()));
                } catch (Exception e) {
                    // Failures are logged per attribute, so one bad payload does not stop the rest
                    // of the loop.
                    this.logger.log(Level.SEVERE, "Failed to revalidate attribute " + attr.getName() + " for user " + attr.getUser(), e);
                }
            }
        }
    }

    /* CACHE MANIPULATION */

    public boolean isPublished(String playerName) {
        // Exact key lookup, so the name must match as stored, including case.
        return this.publishedPlayers.containsKey(playerName);
    }

    /**
     * @deprecated Use {@link PlayerRepository#isPublished(String)} instead.
     */
    @Deprecated
    public boolean isPlayerCached(String playerName) {
        return this.publishedPlayers.containsKey(playerName);
    }

    /**
     * @deprecated Use {@link PlayerRepository#isPublished(String)} instead.
     */
    @Deprecated
    public boolean isPlayerPublished(String playerName) {
        return isPublished(playerName);
    }

    public Set<String> getOnlinePlayers() {
        // Returns a copy, so callers can change it without touching the map; clearRedisCache
        // relies on this snapshot.
        return new HashSet<>(this.publishedPlayers.keySet());
    }

    /**
     * @deprecated Use {@link #getOnlinePlayers()} instead.
     */
    @Deprecated
    public Set<String> getCachedOnlinePlayers() {
        return new HashSet<>(this.publishedPlayers.keySet());
    }

}
