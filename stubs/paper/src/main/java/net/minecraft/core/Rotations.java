// Stand-in for the server's pose rotations (degrees about x, y, z).
package net.minecraft.core;

public record Rotations(float x, float y, float z) {
    @Override
    public String toString() {
        return "[" + x + "," + y + "," + z + "]";
    }
}
