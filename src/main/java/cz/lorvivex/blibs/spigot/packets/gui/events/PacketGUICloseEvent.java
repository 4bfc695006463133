package cz.lorvivex.blibs.spigot.packets.gui.events;

import cz.lorvivex.blibs.spigot.packets.gui.PacketGUI;

import org.bukkit.entity.Player;

/**
 * Event of closing packet gui.
 */
public interface PacketGUICloseEvent extends IPacketGUIEvent {

    /**
     * Event that is triggered of closing {@link PacketGUI}.
     *
     * @param player that closed gui
     * @param gui    that was closed
     */
    void onClose(Player player, PacketGUI gui);
}
