// Stand-in for the server's entity tracker entry; here only the argument an add-entity packet is built with.
package net.minecraft.server.level;

import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerPlayerConnection;
import net.minecraft.world.entity.Entity;

public class ServerEntity {
    public ServerEntity(ServerLevel level, Entity entity, int updateInterval, boolean trackDelta, Consumer<Packet<?>> broadcast, Set<ServerPlayerConnection> trackedPlayers) {
    }
}
