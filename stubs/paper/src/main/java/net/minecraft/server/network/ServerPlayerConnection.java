// Stand-in for the server's player connection interface.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

public interface ServerPlayerConnection {
    void send(Packet<?> packet);
}
