// Stand-in for the server's packet that spawns an entity.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EntityType;

public record ClientboundAddEntityPacket(int id, UUID uuid, EntityType<?> type, double x, double y, double z) implements Packet<Void> {}
