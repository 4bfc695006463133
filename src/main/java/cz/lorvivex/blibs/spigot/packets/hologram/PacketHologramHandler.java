/*
 * Owns the shared list of live holograms, which each hologram joins in create() and leaves in
 * destroy(). The constructor starts the update scheduler every tick off the main thread and
 * registers the join and quit listener.
 */
package cz.lorvivex.blibs.spigot.packets.hologram;

import com.google.common.collect.Lists;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.BLibsAPI;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;

public class PacketHologramHandler {

    protected final List<PacketHologram> data;

    /*
     * Data accessor
     */
    public List<PacketHologram> getHolograms() {
        return this.data;
    }

    /*
     * Core
     */
    public PacketHologramHandler(final BLibs plugin, final BLibsAPI pluginAPI) {
        this.data = new ArrayList<>();
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, new PacketHologramScheduler(this), 0, 1);
        pluginAPI.getListenerHandler().addListener(plugin, new PacketHologramListener(this));
    }

    public void destroyAllHolograms() {
        // Iterates over a copy because each destroy() removes its hologram from this list.
        for (PacketHologram hologram : Lists.newArrayList(this.getHolograms())) {
            hologram.destroy();
        }
    }
}
