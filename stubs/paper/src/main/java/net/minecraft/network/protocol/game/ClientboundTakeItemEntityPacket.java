// Stand-in for the server's packet that shows an item entity being picked up.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundTakeItemEntityPacket(int itemId, int playerId, int amount) implements Packet<Void> {}
