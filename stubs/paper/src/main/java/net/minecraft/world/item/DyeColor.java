// Stand-in for the server's dye colours (only the one the project uses).
package net.minecraft.world.item;

public enum DyeColor {
    BLACK
}
