package cz.lorvivex.blibs.spigot.packets.gui.events;

import cz.lorvivex.blibs.spigot.packets.gui.PacketGUI;

import org.bukkit.entity.Player;

/**
 * Event of opening packet gui.
 */
public interface PacketGUIOpenEvent extends IPacketGUIEvent {

    /**
     * Event that is triggered of opening {@link PacketGUI}.
     *
     * @param player that opened gui
     * @param gui    that was opened
     */
    void onOpen(Player player, PacketGUI gui);
}
