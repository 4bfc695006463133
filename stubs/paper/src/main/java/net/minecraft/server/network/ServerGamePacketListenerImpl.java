// Stand-in for the server's in-game packet listener of one player: sends packets over its Connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl implements ServerPlayerConnection {
    public final Connection connection;

    public ServerGamePacketListenerImpl(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void send(Packet<?> packet) {
        connection.send(packet);
    }
}
