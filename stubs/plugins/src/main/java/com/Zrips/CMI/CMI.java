// Stand-in for the CMI plug-in's API: its main object and the warm-up of teleports
package com.Zrips.CMI;

import com.Zrips.CMI.Modules.tp.TpManager;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class CMI {
    private static final CMI INSTANCE = new CMI();
    private final WarmUpManager warmUpManager = new WarmUpManager();

    public static CMI getInstance() {
        return INSTANCE;
    }

    public WarmUpManager getWarmUpManager() {
        return warmUpManager;
    }

    public static class WarmUpManager {
        // The stand-in has no warm-up time: the teleport happens at once.
        public void startTeleportUsage(TpManager.TpAction action, Player player, Location location) {
            player.teleport(location);
        }
    }
}
