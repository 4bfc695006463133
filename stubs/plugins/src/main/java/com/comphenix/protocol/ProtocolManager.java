// Stand-in for the ProtocolLib plug-in's API: the registered packet listeners
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketAdapter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.Plugin;

public class ProtocolManager {
    public final List<PacketAdapter> listeners = new CopyOnWriteArrayList<>();

    /**
     * Only stores the listener; nothing here sends packets to it.
     */
    public void addPacketListener(PacketAdapter listener) {
        listeners.add(listener);
    }

    public void removePacketListeners(Plugin plugin) {
        listeners.removeIf(listener -> listener.getPlugin() == plugin);
    }
}
