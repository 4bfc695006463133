/*
 * Runs each tick and calls update() on every non-static hologram whose delay has passed since its
 * last update, keeping the last-update time per hologram.
 */
package cz.lorvivex.blibs.spigot.packets.hologram;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.Map;

public class PacketHologramScheduler implements Runnable {

    private final Map<PacketHologram, Long> updates = new HashMap<>();
    private final PacketHologramHandler handler;

    public PacketHologramScheduler(PacketHologramHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        for (final PacketHologram hologram : Lists.newArrayList(this.handler.getHolograms())) {
            if (hologram == null) continue;
            if (hologram.isStatic()) continue;

            // A hologram that was never updated counts as last updated at time 0, so it updates on
            // the first run; with a delay of 500 it then updates again once more than 500 ms have
            // passed.
            if (this.updates.getOrDefault(hologram, 0L) + hologram.getUpdateDelay() < System.currentTimeMillis()) {
                this.updates.put(hologram, System.currentTimeMillis());
                hologram.update();
            }
        }
    }

}
