/*
 * A Bukkit listener that hooks each joining player's channel and unhooks it on quit, both at
 * LOWEST priority so it runs before other listeners of those events.
 */
package cz.lorvivex.blibs.spigot.packets;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PacketHandlerListener implements Listener {
    private final PacketHandler handler;

    public PacketHandlerListener(PacketHandler handler) {
        this.handler = handler;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
        handler.injectPlayer(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onLeave(PlayerQuitEvent event) {
        handler.extractPlayer(event.getPlayer());
    }
}
