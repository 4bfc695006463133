/*
 * Builds player attributes on one shared database connection. persistentAttribute and
 * modelAttribute return an AttributeBuilder whose direct() makes the plain attribute and whose
 * cached() wraps it in a CachedAttributeWrapper. The provider's repository and flags are read each
 * time cached() or cluster() runs, so setStoreCachedAttrs and setAutoRevalidate only affect
 * attributes built after those calls. When storing is on, each wrapper goes into a shared list
 * that the unregister methods and getCachedAttributes work on. The static preparePersistentStorage
 * creates the player_persistent table that PlayerAttributes.revalidateAll queries.
 */
package cz.lorvivex.blibs.shared.player.attribute;

import cz.lorvivex.blibs.shared.databases.hikari.DatabaseConnection;
import cz.lorvivex.blibs.shared.player.PlayerRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

public final class PlayerAttributeProvider {

    private final DatabaseConnection connection;

    /**
     * CopyOnWriteArrayList lets the store be iterated while other threads add or remove wrappers
     * without a ConcurrentModificationException, at the cost of copying the list on each write.
     */
    private final List<CachedAttributeWrapper<?>> cachedAttributeStore = new CopyOnWriteArrayList<>();

    /**
     * Stays null until setStoreCachedAttrs runs, and cached() hands it to each wrapper even while
     * it is null.
     */
    private PlayerRepository<?> repository = null;
    private boolean storeCachedAttrs = false;
    private boolean autoRevalidate = false;

    public static void preparePersistentStorage(DatabaseConnection connection){
        Objects.requireNonNull(connection, "Could not prepare persistent storage, connection is null");
        String query = "CREATE TABLE IF NOT EXISTS player_persistent (user VARCHAR(36), name VARCHAR(255), value TEXT, PRIMARY KEY (user, name));";

        try{
            // Blocks until the statement's future completes; a false result or a failed future
            // becomes a RuntimeException, and IF NOT EXISTS lets repeated calls pass without
            // error.
            boolean success = connection.updateMySQL(query).get();
            if(!success){
                throw new RuntimeException("Failed to create table player_persistent");
            }
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    @ApiStatus.Internal
    public void setStoreCachedAttrs(PlayerRepository<?> repository) {
        Objects.requireNonNull(repository, "Could not set storeCachedAttrs, repository is null");
        this.repository = repository;
        this.storeCachedAttrs = true;
    }

    public <T> AttributeBuilder<T, PersistentAttribute<T>> persistentAttribute(String user, String name, Class<T> type) {
        // Without a default value, the default passed on is null.
        return persistentAttribute(user, name, type, null);
    }

    public <T> AttributeBuilder<T, PersistentAttribute<T>> persistentAttribute(String user, String name, Class<T> type, @Nullable T defaultValue) {
        // Nothing is created until the builder is used, and each direct() call makes a new
        // attribute instance.
        return new AttributeBuilder<>() {
            @Override
            public PersistentAttribute<T> direct() {
                return new PersistentAttribute<>(connection, user, name, type, defaultValue);
            }
        };
    }

    public <T> AttributeBuilder<T, ModelAttribute<T>> modelAttribute(String user, String name, Class<T> type, @Nullable T defaultValue) {
        return new AttributeBuilder<>() {
            @Override
            public ModelAttribute<T> direct() {
                return new ModelAttribute<>(connection, user, name, type, defaultValue);
            }
        };
    }

    public <T> ModelAttributeCluster<T> cluster(String user, String table, Class<T> typeModel, ModelAttribute<?>... attributes) {
        ModelAttributeCluster<T> cluster = new ModelAttributeCluster<>(connection, user, table, typeModel);
        for(ModelAttribute<?> attribute : attributes){
            cluster.registerAttribute(attribute);
        }
        // The cluster takes the provider's autoRevalidate value at this moment, so later
        // setAutoRevalidate calls do not reach it.
        cluster.setAutoRevalidate(autoRevalidate);
        return cluster;
    }

    public void unregisterAttribute(CachedAttributeWrapper<?> attribute) {
        // List.remove drops only the first element equal to the argument.
        cachedAttributeStore.remove(attribute);
    }

    @ApiStatus.Internal
    public void unregisterAttributesFor(String user) {
        // A player the repository reports as published is refused and the store stays unchanged;
        // otherwise every stored wrapper with an equal user is removed.
        if(repository.isPublished(user)){
            throw new IllegalArgumentException("Cannot unregister attributes for cluster-published player");
        }
        cachedAttributeStore.removeIf(attr -> attr.getUser().equals(user));
    }

    @ApiStatus.Internal
    public List<CachedAttributeWrapper<?>> getCachedAttributes() {
        // Returns a copy, so changes to the returned list do not touch the store.
        return new ArrayList<>(cachedAttributeStore);
    }

    public PlayerAttributeProvider(DatabaseConnection connection) {
        this.connection = connection;
    }

    public void setAutoRevalidate(boolean autoRevalidate){
        this.autoRevalidate = autoRevalidate;
    }

    /**
     * As a non-static inner class, the builder reads the enclosing provider's repository and flags
     * at the moment cached() is called.
     */
    public abstract class AttributeBuilder<T, A extends PlayerAttribute<T>> {
        public abstract A direct();

        public final CachedAttributeWrapper<T> cached(){
            return cached(-1, TimeUnit.MILLISECONDS);
        }

        public final CachedAttributeWrapper<T> cached(long cacheFor, TimeUnit cacheUnit) {
            // -1 is the only negative value accepted: -5 throws, while 0 and above pass; the
            // no-argument cached() passes -1.
            if (cacheFor < 0 && cacheFor != -1){
                throw new IllegalArgumentException("cacheFor must be non-negative or -1");
            }
            A direct = direct();
            // Cacheable attributes are marked as wrapped before the wrapper is built around them.
            if(direct instanceof CacheableAttribute){
                ((CacheableAttribute)direct).setInsideCachedAttribute(true);
            }
            CachedAttributeWrapper<T> attr = new CachedAttributeWrapper<>(repository, direct, cacheFor, cacheUnit);

            if(storeCachedAttrs){
                cachedAttributeStore.add(attr);
            }

            // With auto-revalidate on, the returned wrapper has already been revalidated once.
            if (autoRevalidate){
                attr.revalidate();
            }
            return attr;
        }


    }
}
