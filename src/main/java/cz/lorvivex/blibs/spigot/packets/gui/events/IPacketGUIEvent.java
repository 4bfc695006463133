package cz.lorvivex.blibs.spigot.packets.gui.events;

/**
 * Supporter interface that is used by PacketGUI to call event.
 *
 * @impNote this class dont have any methods.
 */
public interface IPacketGUIEvent {

}
