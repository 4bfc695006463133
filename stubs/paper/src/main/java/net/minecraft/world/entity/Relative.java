// Stand-in for the server's relative-movement flags of a teleport (the adapters send none).
package net.minecraft.world.entity;

public enum Relative {
}
