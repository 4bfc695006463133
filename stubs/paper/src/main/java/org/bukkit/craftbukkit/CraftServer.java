// Stand-in for the server's Server class (the runtime class behind org.bukkit.Server)
package org.bukkit.craftbukkit;

import java.io.File;
import standin.paper.StandInServer;

public class CraftServer extends StandInServer {
    public CraftServer(File root, String minecraftVersion) {
        super(root, minecraftVersion);
    }

    // NMS bridge members (getServer(), getHandle() ...) go below.
}
