/*
 * Callback run when a player who views a packet sign clicks that sign's location.
 */
package cz.lorvivex.blibs.spigot.packets.sign;

import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;

public interface PacketSignClickEvent {

    void onClick(Player player, PacketSign sign, Action action);
}
