// Stand-in for the server's entity class (the runtime class behind org.bukkit.entity.Entity)
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import standin.paper.EntityImpl;

public class CraftEntity extends EntityImpl {
    public CraftEntity(EntityType type, Location location) {
        super(type, location);
    }

    // NMS bridge members go below.
    private net.minecraft.world.entity.Entity handle;

    // The Bukkit side of a server entity: same id.
    public CraftEntity(net.minecraft.world.entity.Entity handle, EntityType type, Location location) {
        this(type, location);
        this.handle = handle;
    }

    @Override
    public int getEntityId() {
        return handle == null ? super.getEntityId() : handle.getId();
    }
}
