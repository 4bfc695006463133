package cz.lorvivex.blibs.spigot.packets.gui.enums;

/**
 * Enumeration of every events of gui.
 * Event dont have values.
 */
public enum PacketGUIEventType {

    /**
     * Closing of gui.
     */
    CLOSE,
    /**
     * Opening of gui.
     */
    OPEN,
    /**
     * Click into gui.
     */
    CLICK,
    /**
     * Update function.
     */
    UPDATE

}
