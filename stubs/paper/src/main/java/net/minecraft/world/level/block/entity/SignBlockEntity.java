// Stand-in for the server's sign block entity: holds the text of both sides.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity {
    private final BlockPos pos;
    private final BlockState state;
    private SignText frontText;
    private SignText backText;

    public SignBlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    public boolean setText(SignText text, boolean front) {
        if (front) frontText = text;
        else backText = text;
        return true;
    }

    /**
     * The level is ignored here, while the server's block entity stores it.
     */
    public void setLevel(Level level) {
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return new ClientboundBlockEntityDataPacket(pos, state, frontText, backText);
    }
}
