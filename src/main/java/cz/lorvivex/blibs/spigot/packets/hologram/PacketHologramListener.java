package cz.lorvivex.blibs.spigot.packets.hologram;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PacketHologramListener implements Listener {
    private final PacketHologramHandler handler;

    public PacketHologramListener(final PacketHologramHandler handler) {
        this.handler = handler;
    }

    @EventHandler
    public void onJoin(final PlayerJoinEvent event) {
        for (PacketHologram hologram : this.handler.getHolograms()) {
            // Players are matched by name, not by equals. A player kept by a soft remove on quit
            // therefore gets the hologram again when they rejoin, and replaces their old entry.
            if (hologram.getPlayers().removeIf(listed -> listed.getName().equals(event.getPlayer().getName()))) {
                hologram.add(event.getPlayer());
            } else if (hologram.isPublic()) {
                hologram.add(event.getPlayer());
            }
        }
    }

    @EventHandler
    public void onQuit(final PlayerQuitEvent event) {
        for (PacketHologram hologram : this.handler.getHolograms()) {
            // Listed players are removed softly so they stay listed for their next join. Public
            // holograms hide the stands from everyone else.
            if (hologram.getPlayers().contains(event.getPlayer())) {
                hologram.remove(event.getPlayer(), true);
            } else if (hologram.isPublic()) {
                hologram.remove(event.getPlayer());
            }
        }
    }


}
