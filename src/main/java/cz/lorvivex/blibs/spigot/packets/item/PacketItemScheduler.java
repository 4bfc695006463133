/*
 * Each tick, hands a pick-enabled packet item to the first viewer in the same world within one
 * block. That player gets a pickup packet and the stack in the inventory, then the item is
 * destroyed for all viewers and unregistered.
 */
package cz.lorvivex.blibs.spigot.packets.item;

import com.google.common.collect.Lists;

import cz.lorvivex.blibs.spigot.BLibs;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class PacketItemScheduler extends BukkitRunnable {
    @Override
    public void run() {
        // Both loops walk copies because destroy() removes from the handler list and from the
        // viewer list.
        for (PacketItem packetItem : Lists.newArrayList(BLibs.getApi().getPacketItemHandler().itemList)) {
            if (!packetItem.isPick())
                continue;
            for (Player player : Lists.newArrayList(packetItem.getPlayers())) {
                if (player == null)
                    continue;
                Location location = player.getLocation();
                // Location.distance throws for locations in different worlds, so the world check
                // comes first.
                if (Objects.equals(location.getWorld(), packetItem.getLocation().getWorld())) {
                    if (location.distance(packetItem.getLocation()) <= 1) {
                        BLibs.nms().sendPacket(player, BLibs.nms().ItemPickup(player, packetItem.getItem()));
                        player.getInventory().addItem(packetItem.getItemStack());
                        packetItem.destroy();
                        break;
                    }
                }
            }
        }
    }
}
