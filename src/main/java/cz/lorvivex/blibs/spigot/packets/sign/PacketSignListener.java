/*
 * Bukkit listener that ties player and block events to the registered packet signs. Breaking a
 * real sign at a packet sign's location destroys that packet sign. Public signs are added for a
 * joining player and removed for a quitting one. A main-hand click at a sign's location runs its
 * click callback, but only for players already added to that sign.
 */
package cz.lorvivex.blibs.spigot.packets.sign;

import cz.lorvivex.blibs.spigot.BLibs;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;

public class PacketSignListener implements Listener {

    @EventHandler
    public void onDestroy(BlockBreakEvent event) {
        // A cancelled break leaves the packet sign in place.
        if (event.isCancelled()) return;

        if (event.getBlock().getState() instanceof Sign) {
            for (PacketSign sign : BLibs.getApi().getPacketSignHandler().getData()) {
                Location signLocation = sign.getLocation();
                Location eventLocation = event.getBlock().getLocation();

                // Only the first packet sign at this location is destroyed, and returning right
                // away also stops iterating the list that destroy has just removed an entry from.
                if (signLocation.equals(eventLocation)) {
                    sign.destroy();
                    return;
                }
            }
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        for (PacketSign sign : BLibs.getApi().getPacketSignHandler().getData())
            if (sign.isPublic()) sign.add(event.getPlayer());
    }

    @EventHandler
    public void onLeave(PlayerQuitEvent event) {
        for (PacketSign sign : BLibs.getApi().getPacketSignHandler().getData())
            if (sign.isPublic()) sign.remove(event.getPlayer());
    }

    @EventHandler
    public void onCLick(PlayerInteractEvent event) {
        if (event.isCancelled()) return;

        if (event.getClickedBlock() == null || event.getClickedBlock().getType() == Material.AIR) return;
        // Skips the off-hand copy of the interact event so one click runs the callback once rather
        // than once per hand.
        if (event.getHand() == EquipmentSlot.OFF_HAND) return;

        Location location = event.getClickedBlock().getLocation();

        for (PacketSign sign : BLibs.getApi().getPacketSignHandler().getData()) {
            Location signLocation = sign.getLocation();

            // Clicks at the location by players not added to the sign are ignored.
            if (sign.getPlayers().contains(event.getPlayer()) && location.equals(signLocation)) {
                sign.onClick(event.getPlayer(), event.getAction());
            }
        }
    }

}
