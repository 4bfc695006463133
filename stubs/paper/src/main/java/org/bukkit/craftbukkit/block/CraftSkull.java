// Stand-in for the server's placed-skull block state: only the owner profile field that libraries reach by reflection
// (the stand-in world has no skull blocks)
package org.bukkit.craftbukkit.block;

import com.mojang.authlib.GameProfile;

public class CraftSkull {
    private GameProfile profile;
}
