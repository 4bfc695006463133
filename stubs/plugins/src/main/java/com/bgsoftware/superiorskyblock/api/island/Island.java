// Stand-in for the SuperiorSkyblock2 plug-in's API: an island, the blocks between two corners of one world
package com.bgsoftware.superiorskyblock.api.island;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;

public class Island {
    private final World world;
    private final int minX, minZ, maxX, maxZ;

    public Island(World world, int minX, int minZ, int maxX, int maxZ) {
        this.world = world;
        this.minX = minX;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxZ = maxZ;
    }

    public boolean contains(Location location) {
        return location.getWorld() == world && location.getBlockX() >= minX && location.getBlockX() <= maxX
                && location.getBlockZ() >= minZ && location.getBlockZ() <= maxZ;
    }

    // Every chunk the island touches; the flag is not used by the stand-in.
    public List<Chunk> getAllChunks(boolean onlyLoaded) {
        List<Chunk> chunks = new ArrayList<>();
        for (int x = minX >> 4; x <= maxX >> 4; x++)
            for (int z = minZ >> 4; z <= maxZ >> 4; z++)
                chunks.add(world.getChunkAt(new Location(world, x << 4, 0, z << 4)));
        return chunks;
    }
}
