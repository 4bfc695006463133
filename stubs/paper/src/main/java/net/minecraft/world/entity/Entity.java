// Stand-in for the server's entity: id, position, named entity data values and its Bukkit entity.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Location;
import org.bukkit.craftbukkit.entity.CraftEntity;

import standin.paper.EntityImpl;

public abstract class Entity {
    private final int id = EntityImpl.nextId();
    private final UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private final Level level;
    protected final SynchedEntityData entityData = new SynchedEntityData();
    protected org.bukkit.entity.Entity bukkitEntity;
    private Vec3 position = new Vec3(0, 0, 0);

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void setNoGravity(boolean noGravity) {
        entityData.set("no_gravity", noGravity);
    }

    /**
     * Invisible and glowing are stored as separate named booleans, whereas the server packs both
     * as bits of one shared flags byte.
     */
    public void setInvisible(boolean invisible) {
        entityData.set("invisible", invisible);
    }

    public void setGlowingTag(boolean glowing) {
        entityData.set("glowing", glowing);
    }

    public void setCustomName(Component name) {
        entityData.set("custom_name", name);
    }

    public void setCustomNameVisible(boolean visible) {
        entityData.set("custom_name_visible", visible);
    }

    /**
     * The tracker entry is ignored, and only id, uuid, type and position are sent; the server's
     * packet also carries rotation, velocity and an extra data value, and takes position and
     * rotation from the tracker entry.
     */
    public Packet<?> getAddEntityPacket(ServerEntity serverEntity) {
        return new ClientboundAddEntityPacket(id, uuid, type, position.x, position.y, position.z);
    }

    public synchronized org.bukkit.entity.Entity getBukkitEntity() {
        if (bukkitEntity == null) {
            Location location = new Location(((ServerLevel) level).getWorld(), position.x, position.y, position.z);
            bukkitEntity = new CraftEntity(this, org.bukkit.entity.EntityType.valueOf(type.name().toUpperCase()), location);
        }
        return bukkitEntity;
    }
}
