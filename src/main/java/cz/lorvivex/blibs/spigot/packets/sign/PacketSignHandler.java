/*
 * Holds the list of active packet signs and, on construction, registers the listener that reacts
 * to joins, quits, clicks and block breaks for them.
 */
package cz.lorvivex.blibs.spigot.packets.sign;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.BLibsAPI;

import java.util.ArrayList;
import java.util.List;

public class PacketSignHandler {

    protected final List<PacketSign> signList = new ArrayList<>();

    public PacketSignHandler(BLibs plugin, BLibsAPI pluginAPI) {
        pluginAPI.getListenerHandler().addListener(plugin, new PacketSignListener());
    }

    public List<PacketSign> getData() {
        return signList;
    }

    public void destroyAllSigns() {
        // Iterates over a copy because destroy removes each sign from signList, which would
        // otherwise break the loop with a ConcurrentModificationException.
        for (PacketSign sign : new ArrayList<>(signList)) {
            sign.destroy();
        }
    }
}
