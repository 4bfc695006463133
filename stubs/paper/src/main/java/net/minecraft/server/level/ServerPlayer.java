// Stand-in for the server's player entity: its connection, container counter and open container.
package net.minecraft.server.level;

import java.util.AbstractList;
import java.util.Objects;

import net.minecraft.network.Connection;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;

// The open container is a live view of the Bukkit player's open inventory: top slots, then main, then hotbar.
public class ServerPlayer extends LivingEntity {
    public final ServerGamePacketListenerImpl connection;
    public AbstractContainerMenu containerMenu;
    private int containerCounter;

    public ServerPlayer(ServerLevel level, Player player) {
        super(EntityType.PLAYER, level);
        this.bukkitEntity = player;
        this.connection = new ServerGamePacketListenerImpl(new Connection(player.getName()));
        // Each get builds a new Slot whose item is a converted copy of the Bukkit item, so
        // changing the returned stack leaves the inventory as it is, unlike the server, where a
        // slot gives the container's own stack.
        this.containerMenu = new AbstractContainerMenu(new AbstractList<>() {
            @Override
            public Slot get(int index) {
                Objects.checkIndex(index, size());
                return new Slot(() -> {
                    InventoryView view = player.getOpenInventory();
                    return CraftItemStack.asNMSCopy(view.getInventory(index).getItem(view.convertSlot(index)));
                });
            }

            @Override
            public int size() {
                return player.getOpenInventory().getTopInventory().getSize() + 36;
            }
        }) {
        };
    }

    @Override
    public int getId() {
        return bukkitEntity.getEntityId();
    }

    // Window ids run 1..100 and wrap.
    public synchronized int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }
}
