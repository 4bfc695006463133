// Stand-in for the server's player class (the runtime class behind org.bukkit.entity.Player)
package org.bukkit.craftbukkit.entity;

import java.net.InetSocketAddress;
import org.bukkit.Location;
import standin.paper.PlayerImpl;

public class CraftPlayer extends PlayerImpl {
    public CraftPlayer(String name, InetSocketAddress address, Location location) {
        super(name, address, location);
    }

    // NMS bridge members (getHandle() with its connection and Netty channel ...) go below.
    private net.minecraft.server.level.ServerPlayer handle;

    // Made on first use; its connection's channel carries the player's packets.
    public synchronized net.minecraft.server.level.ServerPlayer getHandle() {
        if (handle == null) handle = new net.minecraft.server.level.ServerPlayer(((org.bukkit.craftbukkit.CraftWorld) getWorld()).getHandle(), this);
        return handle;
    }

    // A sound reaches the client as a packet on the connection.
    @Override
    public void playSound(Location location, org.bukkit.Sound sound, float volume, float pitch) {
        getHandle().connection.send(new net.minecraft.network.protocol.game.ClientboundSoundPacket(sound, volume, pitch));
    }

    // For the host once the player has quit: runs what handlers queued on the channel (their own
    // removal), then closes it.
    public synchronized void closeConnection() {
        if (handle != null) handle.connection.connection.disconnect();
    }
}
