// Stand-in for the SuperiorSkyblock2 plug-in's API: finding the island at a location
package com.bgsoftware.superiorskyblock.api;

import com.bgsoftware.superiorskyblock.api.island.Island;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Location;

public final class SuperiorSkyblockAPI {
    public static final List<Island> ISLANDS = new CopyOnWriteArrayList<>();

    // Null when no island covers the location.
    public static Island getIslandAt(Location location) {
        return ISLANDS.stream().filter(island -> island.contains(location)).findFirst().orElse(null);
    }
}
