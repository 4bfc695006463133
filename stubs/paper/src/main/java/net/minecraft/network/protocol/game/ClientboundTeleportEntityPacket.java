// Stand-in for the server's packet that moves an entity (both the (Entity) and the (id, change, relatives, onGround) forms).
package net.minecraft.network.protocol.game;

import java.util.Set;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;

public record ClientboundTeleportEntityPacket(int id, PositionMoveRotation change, Set<Relative> relatives, boolean onGround) implements Packet<Void> {
    public ClientboundTeleportEntityPacket(Entity entity) {
        this(entity.getId(), PositionMoveRotation.of(entity), Set.of(), false);
    }
}
