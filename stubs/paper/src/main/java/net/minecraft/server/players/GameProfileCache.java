// Stand-in for the server's cache of known player profiles (by lower-case name and by id), filled as players join
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class GameProfileCache {
    private final Map<String, GameProfileInfo> profilesByName = new ConcurrentHashMap<>();
    private final Map<UUID, GameProfileInfo> profilesByUUID = new ConcurrentHashMap<>();
    private final AtomicLong operationCount = new AtomicLong();

    private long getNextOperation() {
        return operationCount.incrementAndGet();
    }

    public void add(GameProfile profile) {
        GameProfileInfo info = new GameProfileInfo(profile);
        info.setLastAccess(getNextOperation());
        profilesByName.put(profile.getName().toLowerCase(Locale.ROOT), info);
        profilesByUUID.put(profile.getId(), info);
    }

    /**
     * Only profiles passed to add are found, and they never expire; the server's cache looks up a
     * missing or expired name through its profile repository and stores the result.
     */
    public Optional<GameProfile> get(String name) {
        return Optional.ofNullable(profilesByName.get(name.toLowerCase(Locale.ROOT))).map(GameProfileInfo::getProfile);
    }

    public Optional<GameProfile> get(UUID id) {
        return Optional.ofNullable(profilesByUUID.get(id)).map(GameProfileInfo::getProfile);
    }

    private static class GameProfileInfo {
        private final GameProfile profile;
        private volatile long lastAccess;

        GameProfileInfo(GameProfile profile) {
            this.profile = profile;
        }

        public GameProfile getProfile() {
            return profile;
        }

        public void setLastAccess(long lastAccess) {
            this.lastAccess = lastAccess;
        }
    }
}
