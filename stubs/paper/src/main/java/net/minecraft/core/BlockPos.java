// Stand-in for the server's block position.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    @Override
    public String toString() {
        return x + "," + y + "," + z;
    }
}
