// Stand-in for the server's block state: the block's name.
package net.minecraft.world.level.block.state;

public record BlockState(String block) {
    @Override
    public String toString() {
        return block;
    }
}
