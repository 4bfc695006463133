package cz.lorvivex.blibs.spigot.packets.events;

import cz.lorvivex.blibs.shared.events.Cancellable;
import cz.lorvivex.blibs.shared.events.Event;
import cz.lorvivex.blibs.shared.events.ListenerHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;

/**
 * Fired on the Netty thread for every packet a player sends, before the server handles it.
 * Cancelling it drops the packet.
 */
@Getter
public class PacketPlayInEvent extends Event implements Cancellable {
    private static final List<ListenerHolder> HANDLERS = new CopyOnWriteArrayList<>();
    private final Player player;
    private final Object packet;
    @Setter
    private boolean cancelled;

    public PacketPlayInEvent(Player player, Object packet) {
        this.player = player;
        this.packet = packet;
    }

    @Override
    public List<ListenerHolder> getHandlers() {
        return HANDLERS;
    }
}
