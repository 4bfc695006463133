package cz.lorvivex.blibs.impl.xseries.profiles.objects.cache;

import java.time.Duration;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

/**
 * This object holds its cached value for a certain amount of time defined by {@link #expiresAfter()}.
 * After this time, the value will be considered invalid even though it is cached.
 */
@ApiStatus.Internal
public abstract class TimedCacheableProfileable extends CacheableProfileable {

    /**
     * The amount of time after which the cache value will be considered invalid.
     * A zero duration means the value never expires by time.
     */
    @NotNull
    protected Duration expiresAfter() {
        return Duration.ofHours(6);
    }

    private long lastUpdate;

    @Override
    public final boolean hasExpired(boolean renew) {
        if (super.hasExpired(renew))
            return true;

        // Nothing cached and no recorded error means there is nothing to keep, so it counts as
        // expired whatever the time.
        if (cache == null && lastError == null) return true;

        Duration expiresAfter = expiresAfter();
        // A zero duration turns off time-based expiry; only the checks above can expire the value.
        if (expiresAfter.isZero()) return false;

        long now = System.currentTimeMillis();
        // Zero means never stamped, so the first check always reports expired.
        if (lastUpdate == 0) {
            // The update time is only recorded when the caller renews the value.
            if (renew) lastUpdate = now;
            return true;
        }

        long diff = now - lastUpdate;
        // With the default 6 hours (21,600,000 ms), a value stamped at t expires exactly at t +
        // 21,600,000, because the bound is inclusive.
        if (diff >= expiresAfter.toMillis()) {
            if (renew) lastUpdate = now;
            return true;
        }

        return false;
    }
}
