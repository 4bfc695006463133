// Stands in for PremiumVanish's proxy API: the ids of the players kept invisible.
package de.myzelyam.api.vanish;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BungeeVanishAPI {
    private static final Set<UUID> INVISIBLE = ConcurrentHashMap.newKeySet();

    public static Set<UUID> getInvisiblePlayers() { return INVISIBLE; }

    private BungeeVanishAPI() {}
}
