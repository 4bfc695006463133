// Stand-in server internals: an entity with an id, a type and a location
package standin.paper;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class EntityImpl implements Entity {
    private static final AtomicInteger IDS = new AtomicInteger(1);
    private final int id = IDS.getAndIncrement();
    private final EntityType type;
    protected UUID uuid = UUID.randomUUID();
    protected Location location;

    // Entity ids for the NMS stand-in too, so Bukkit and NMS entities never share one.
    public static int nextId() {
        return IDS.getAndIncrement();
    }

    public EntityImpl(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public int getEntityId() {
        return id;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public String getName() {
        return type.name();
    }

    @Override
    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }
}
