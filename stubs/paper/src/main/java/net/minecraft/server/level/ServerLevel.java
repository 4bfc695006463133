// Stand-in for the server's loaded world: the handle behind a Bukkit world.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

import org.bukkit.World;

public class ServerLevel extends Level {
    private final World world;

    public ServerLevel(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
