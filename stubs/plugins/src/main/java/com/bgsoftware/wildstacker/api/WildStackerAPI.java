// Stand-in for the WildStacker plug-in's API: the stack each living entity stands for
package com.bgsoftware.wildstacker.api;

import com.bgsoftware.wildstacker.api.objects.StackedEntity;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.entity.LivingEntity;

public final class WildStackerAPI {
    // Stacks by entity id; an entity without one is a whitelisted stack of one.
    public static final Map<UUID, StackedEntity> STACKS = new ConcurrentHashMap<>();

    public static StackedEntity getStackedEntity(LivingEntity entity) {
        return STACKS.computeIfAbsent(entity.getUniqueId(), id -> new StackedEntity(1, true));
    }
}
