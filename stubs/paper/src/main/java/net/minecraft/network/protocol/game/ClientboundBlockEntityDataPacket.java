// Stand-in for the server's packet with a block entity's data (sign text).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;

public record ClientboundBlockEntityDataPacket(BlockPos pos, BlockState state, SignText frontText, SignText backText) implements Packet<Void> {}
