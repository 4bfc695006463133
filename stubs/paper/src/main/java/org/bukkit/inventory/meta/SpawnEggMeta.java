// Stand-in for the Paper API: org.bukkit.inventory.meta.SpawnEggMeta (named by XSeries)
package org.bukkit.inventory.meta;

import org.bukkit.entity.EntityType;

public interface SpawnEggMeta extends ItemMeta {
    EntityType getSpawnedType();
}
