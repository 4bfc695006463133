// Stand-in for the server's world class (the runtime class behind org.bukkit.World)
package org.bukkit.craftbukkit;

import standin.paper.WorldImpl;

public class CraftWorld extends WorldImpl {
    public CraftWorld(String name) {
        super(name);
    }

    // NMS bridge members (getHandle() ...) go below.
    private net.minecraft.server.level.ServerLevel handle;

    public synchronized net.minecraft.server.level.ServerLevel getHandle() {
        if (handle == null) handle = new net.minecraft.server.level.ServerLevel(this);
        return handle;
    }
}
