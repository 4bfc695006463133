// Stand-in for the Paper API: org.bukkit.block.BlockState (a snapshot of a block, written back by update)
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface BlockState {
    Material getType();

    Location getLocation();

    World getWorld();

    boolean update();

    boolean update(boolean force);
}
