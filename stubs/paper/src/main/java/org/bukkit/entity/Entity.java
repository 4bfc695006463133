// Stand-in for the Paper API: org.bukkit.entity.Entity
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    Location getLocation();

    World getWorld();

    UUID getUniqueId();

    int getEntityId();

    EntityType getType();

    String getName();

    boolean teleport(Location location);
}
