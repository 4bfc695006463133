// Stand-in for the Paper API: org.bukkit.block.Block
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    void setType(Material type);

    BlockState getState();

    Location getLocation();

    World getWorld();

    int getX();

    int getY();

    int getZ();
}
