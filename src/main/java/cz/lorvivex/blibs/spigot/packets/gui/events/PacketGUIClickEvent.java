package cz.lorvivex.blibs.spigot.packets.gui.events;

/**
 * Event of click into packet gui.
 */
public interface PacketGUIClickEvent extends IPacketGUIEvent {

    /**
     * Event that is triggered of clicking into PacketGUI.
     *
     * @param event click data
     * @return click result
     * @see ClickEvent
     */
    boolean onClick(ClickEvent event);
}
