/*
 * Cancels outgoing named-sound-effect packets whose sound name appears in the SoundBlocker.Blocked
 * list of the module configuration, using a ProtocolLib packet listener registered in the
 * constructor. The blocked list and the debug flag are read once, at construction, so a changed
 * configuration takes effect only in a new instance. destroy removes every packet listener
 * registered under the plugin, not only the one added here.
 */
package cz.lorvivex.blibs.spigot.packets.fixes;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.BLibsModules;

import java.util.List;

import org.bukkit.Sound;

public class SoundBlocker {

    private final BLibs plugin;

    private final ProtocolManager protocolManager;

    public SoundBlocker(final BLibs plugin, final BLibsModules module) {
        this.plugin = plugin;
        final List<String> blocked = module.getModules().getStringList("SoundBlocker.Blocked");
        final boolean debug = module.getModules().getBoolean("SoundBlocker.Debug");
        this.protocolManager = ProtocolLibrary.getProtocolManager();
        this.protocolManager.addPacketListener(
                new PacketAdapter(plugin, ListenerPriority.NORMAL, PacketType.Play.Server.NAMED_SOUND_EFFECT) {

                    @Override
                    public void onPacketSending(final PacketEvent event) {
                        // Reads the first sound field of the packet; the debug log prints its enum
                        // name, which is the exact form the entries of the blocked list must
                        // match.
                        final Sound sound = event.getPacket().getSoundEffects().read(0);
                        if (debug)
                            plugin.getLogger().info(sound.name());
                        if (blocked.contains(sound.name()))
                            event.setCancelled(true);
                    }

                });
    }

    public void destroy() {
        this.protocolManager.removePacketListeners(this.plugin);
    }
}
