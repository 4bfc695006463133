/*
 * Keeps the list of registered PacketItems and starts a PacketItemScheduler that runs every tick
 * from the start (delay 0, period 1); destroyAllItems destroys each item, then stops that task.
 */
package cz.lorvivex.blibs.spigot.packets.item;

import cz.lorvivex.blibs.spigot.BLibs;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.scheduler.BukkitTask;

public class PacketItemHandler {

    protected final List<PacketItem> itemList;
    protected final BukkitTask updateTask;

    public PacketItemHandler(BLibs plugin) {
        this.itemList = new ArrayList<>();
        this.updateTask = new PacketItemScheduler().runTaskTimer(plugin, 0, 1);
    }

    public List<PacketItem> getData() {
        return itemList;
    }

    public void destroyAllItems() {
        // destroy() removes the item from itemList, so iterate over a copy
        for (PacketItem item : new ArrayList<>(this.itemList)) {
            item.destroy();
        }
        updateTask.cancel();
    }

}
