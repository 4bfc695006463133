// Stand-in for the server's packet that fills a container window.
package net.minecraft.network.protocol.game;

import net.minecraft.core.NonNullList;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetContentPacket(int containerId, int stateId, NonNullList<ItemStack> items, ItemStack carriedItem) implements Packet<Void> {}
