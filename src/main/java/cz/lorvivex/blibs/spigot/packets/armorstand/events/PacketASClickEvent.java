package cz.lorvivex.blibs.spigot.packets.armorstand.events;

import cz.lorvivex.blibs.spigot.packets.Vector3f;
import cz.lorvivex.blibs.spigot.packets.armorstand.PacketArmorStand;

import org.bukkit.entity.Player;

public interface PacketASClickEvent {

    /**
     * Gets the clicked stand, the clicking player and whether the player was sneaking.
     */
    void onClick(PacketArmorStand armorStand, Player player, boolean sneaking, Vector3f position);
}
