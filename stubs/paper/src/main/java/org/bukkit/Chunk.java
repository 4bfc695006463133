// Stand-in for the Paper API: org.bukkit.Chunk
package org.bukkit;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();

    boolean isLoaded();

    boolean load();

    org.bukkit.entity.Entity[] getEntities();
}
