// Stand-in for the server's packet that removes entities.
package net.minecraft.network.protocol.game;

import java.util.Arrays;

import net.minecraft.network.protocol.Packet;

public record ClientboundRemoveEntitiesPacket(int... entityIds) implements Packet<Void> {
    @Override
    public String toString() {
        return "ClientboundRemoveEntitiesPacket[entityIds=" + Arrays.toString(entityIds) + "]";
    }
}
