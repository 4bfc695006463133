// Stand-in for the JetsMinions plug-in's API: which entities are minions
package me.jet315.minions;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.entity.Entity;

public final class MinionAPI {
    // Ids of the entities that are placed minions.
    public static final Set<UUID> MINIONS = ConcurrentHashMap.newKeySet();

    public static boolean isMinion(Entity entity) {
        return MINIONS.contains(entity.getUniqueId());
    }
}
