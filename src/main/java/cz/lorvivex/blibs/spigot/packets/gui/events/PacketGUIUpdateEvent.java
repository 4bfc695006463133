package cz.lorvivex.blibs.spigot.packets.gui.events;

/**
 * Event of updating packet gui.
 */
public interface PacketGUIUpdateEvent extends IPacketGUIEvent {

    /**
     * Event that is triggered on gui update.
     */
    void onUpdate();
}
