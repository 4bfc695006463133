// Stand-in for the ProtocolLib plug-in's API: a listener for outgoing packets of some types
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import java.util.Set;
import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter {
    private final Plugin plugin;
    private final Set<PacketType> types;

    // The stand-in keeps one priority, so it is not stored.
    public PacketAdapter(Plugin plugin, ListenerPriority priority, PacketType... types) {
        this.plugin = plugin;
        this.types = Set.of(types);
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public Set<PacketType> getTypes() {
        return types;
    }

    public void onPacketSending(PacketEvent event) {
    }
}
