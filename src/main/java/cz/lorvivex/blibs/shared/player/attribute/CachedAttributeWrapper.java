package cz.lorvivex.blibs.shared.player.attribute;

import com.google.gson.Gson;

import cz.lorvivex.blibs.shared.databases.hikari.DatabaseConnection;
import cz.lorvivex.blibs.shared.player.PlayerRepository;
import cz.lorvivex.blibs.shared.player.sync.RevalidateAttributeMessage;

import java.io.Closeable;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.ApiStatus;

/**
 * Wraps another player attribute and keeps its value cached. <br>
 * The value is read from the source again once the cache expires.<br>
 *
 * Every cachedAttribute must be closed by {@link Closeable#close()}!<br>
 *
 * @param <T>
 */
public class CachedAttributeWrapper<T> implements PlayerAttribute<T>, Closeable {
    private final PlayerRepository<?> repo;
    private final PlayerAttribute<T> source;
    private final long cacheFor;
    private final TimeUnit cacheUnit;
    private T value;
    private long lastCacheMillis = 0;

    /**
     * @param source the source attribute
     * @param cacheFor how long the value will be cached for (-1 means it never expires)
     * @param cacheUnit the TimeUnit for 'cacheFor'.
     */
    protected CachedAttributeWrapper(PlayerRepository<?> repo, PlayerAttribute<T> source, long cacheFor, TimeUnit cacheUnit) {
        this.repo = repo;
        this.source = source;
        this.cacheFor = cacheFor;
        this.cacheUnit = cacheUnit;
        // The source must be marked inside-cached before it is wrapped. Marked sources skip their
        // own read in setValue, because this wrapper supplies the current value.
        if (!(source instanceof CacheableAttribute)
            || !((CacheableAttribute) source).isInsideCached())
            throw new IllegalArgumentException("This source attribute can't be cached!");
    }

    /**
     * Reads the value from the source attribute and revalidates the cache with it.<br>
     *
     * The cache is left untouched if the source attribute value is null.
     *
     * @return the value read from the source attribute.
     */
    public T revalidate() {
        T val = source.getValue();
        // A null read is not cached, so the next getValue() queries the source again.
        if (val != null) revalidate(val);
        return val;
    }

    /**
     * Note that this method is used internally, so normally you don't need to worry about it.
     *
     * Revalidates the cache with the provided value.
     */
    @ApiStatus.Internal
    public void revalidate(Object value) {
        // Unchecked cast: callers must pass a T, or the error shows up later where the value is
        // used.
        this.value = (T) value;
        this.lastCacheMillis = System.currentTimeMillis();
    }

    /**
     * Whether the cached value is still valid.<br>
     * It never expires while the cacheFor is -1.
     */
    public boolean isCached() {
        // Example: cacheFor 5 with SECONDS gives 5000 ms, so the value stays valid for 5000 ms
        // after the last revalidation. lastCacheMillis starts at 0, so nothing is fresh before the
        // first read.
        return System.currentTimeMillis() - lastCacheMillis <= cacheUnit.toMillis(cacheFor) || cacheFor == -1;
    }

    /**
     * Updates the cached value before source. If the source update fails, the previous cached value is restored.
     *
     * @param valueSetter sets a new value depending on the current one.
     * @return true if the operation successful, false otherwise.
     */
    @Override
    public boolean setValue(Function<T, T> valueSetter) {
        Supplier<Boolean> func = () -> {
            // getValue() may query the source if the cache has expired, so the setter always sees
            // a current value.
            T value = valueSetter.apply(getValue()),
                prevValue = this.value;

            // The cache is updated before the write, so readers see the new value while the write
            // runs. On failure only the value is rolled back.
            this.value = value;
            this.lastCacheMillis = System.currentTimeMillis();
            if (!source.setValue(value)) {
                this.value = prevValue;
                return false;
            }
            return true;
        };

        // In cluster mode, the whole read-modify-write and the broadcast run under a lock named by
        // "pcachedattr" and the attribute name. unlock runs in finally, even if the setter throws.
        if (repo != null && repo.isClusterOn()) {
            Runnable unlock = repo.awaitClusterLock("pcachedattr", getName());
            try {
                Boolean success = func.get();
                if (success) {
                    // This normally returns the value just cached; a null value causes a fresh
                    // read from the source.
                    T valueToPush = getValue();
                    // Only successful writes are broadcast, with the value serialized as a Gson
                    // JSON tree.
                    repo.getSyncManager().send(PlayerRepository.REVALIDATE_ATTRIBUTE_MESSAGE_ID, new RevalidateAttributeMessage(getUser(), getName(), new Gson().toJsonTree(valueToPush)));
                }
                return success;
            } finally {
                unlock.run();
            }
        } else return func.get();
    }

    /**
     * Returns the cached value if it's available, otherwise synchronously queries and revalidates the cache.
     *
     * @return the cached value or the queried value
     */
    @Override
    public T getValue() {
        // A null cached value always triggers a read, even while the cache is fresh.
        if (isCached() && value != null)
            return value;
        return revalidate();
    }

    @Override
    public String getUser() {
        return source.getUser();
    }

    @Override
    public Class<T> getType() {
        return source.getType();
    }

    @Override
    public DatabaseConnection getConnection() {
        return source.getConnection();
    }

    @Override
    public String getName() {
        return source.getName();
    }

    @Override
    public T getDefaultValue() {
        return source.getDefaultValue();
    }

    /**
     * Closes this wrapped cached attribute, its source attribute won't be closed.
     */
    @Override
    public void close() {
        repo.getAttributeProvider().unregisterAttribute(this);
    }
}
