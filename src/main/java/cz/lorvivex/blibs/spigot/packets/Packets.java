/*
 * Packet kinds that PacketHandler asks the NMS adapter's testPacket to match.
 */
package cz.lorvivex.blibs.spigot.packets;

public enum Packets {
    GUI_CLICK,
    GUI_CLOSE,
    ENTITY_USE,
    OPEN_GUI
}
