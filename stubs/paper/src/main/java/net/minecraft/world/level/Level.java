// Stand-in for the server's world (level).
package net.minecraft.world.level;

public abstract class Level {
}
