/*
 * Shows a dropped item entity only to chosen players, through packets. create() builds the spawn
 * packet, entity id and entity object through the NMS layer and adds this item to the shared
 * PacketItemHandler list. add() sends the spawn and metadata packets to a player, and remove() and
 * destroy() send destroy packets. Location changes and stack swaps are replayed to the players
 * list. Each tick, PacketItemScheduler reads the pick flag and the viewers.
 */
package cz.lorvivex.blibs.spigot.packets.item;

import com.google.common.collect.Lists;

import com.cryptomorin.xseries.XMaterial;
import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.nms.containers.ItemPacket;
import cz.lorvivex.blibs.spigot.utils.item.CustomItemStack;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PacketItem {
    /**
     * Viewers in the order they were added; a player added twice is listed twice, and remove()
     * drops one entry.
     */
    private final List<Player> players;
    private Location location;
    private ItemStack itemStack;
    private boolean pick;
    /**
     * Null until create() runs; the setters use this to tell whether anything has been sent yet.
     */
    private Object spawnPacket;
    private Object item;
    private int itemID;

    public PacketItem(ItemStack item) {
        this(item, null);
    }

    public PacketItem(XMaterial item, Location location) {
        this(item.parseItem(), location);
    }

    public PacketItem(CustomItemStack itemStack, Location location) {
        this(itemStack.getStack(), location);
    }

    public PacketItem(ItemStack item, Location location) {
        this.players = new ArrayList<>();
        this.itemStack = item;
        this.location = location;
        this.pick = false;
    }

    public PacketItem itemStack(ItemStack itemStack) {
        this.itemStack = itemStack;
        // Once spawned, a new item stack needs a new spawn packet and entity: the old entity is
        // destroyed for the current viewers and the new one is spawned to them.
        if (this.spawnPacket != null) {
            List<Player> viewers = Lists.newArrayList(this.players);
            destroy();
            create();
            viewers.forEach(this::add);
        }
        return this;
    }

    public PacketItem location(Location location) {
        this.location = location;
        // Before create() only the field changes; afterwards each current viewer gets one teleport
        // packet for the existing entity.
        if (this.spawnPacket != null) {
            Object packet = BLibs.nms().createPacketPlayOutEntityTeleport(item, location);
            for (Player player : this.players) {
                BLibs.nms().sendPacket(player, packet);
            }
        }

        return this;
    }

    /**
     * Each call builds a new entity and appends this object to the handler list again, so it pairs
     * with destroy(), which takes it out.
     */
    public PacketItem create() {
        ItemPacket itemPacket = BLibs.nms().Item(location, itemStack);
        this.spawnPacket = itemPacket.packet();
        this.itemID = itemPacket.id();
        this.item = itemPacket.item();
        BLibs.getApi().getPacketItemHandler().getData().add(this);
        return this;
    }

    public void add(Player... players) {
        for (Player player : players) {
            add(player);
        }
    }

    /**
     * Sends the stored spawn packet, so create() must run first; the entity's metadata packet then
     * follows for the same player.
     */
    public void add(Player player) {
        this.players.add(player);
        BLibs.nms().sendPacket(player, this.spawnPacket);
        update(player);
    }

    public void remove(Player player) {
        this.players.remove(player);
        BLibs.nms().sendPacket(player, BLibs.nms().createPacketPlayOutEntityDestroy(itemID));
    }

    private void update(Player player) {
        BLibs.nms().PacketPlayOutEntityMetadata(this.itemID, this.item, true, player);
    }

    private void update() {
        for (Player player : players) {
            update(player);
        }
    }

    public void destroy() {
        // Iterates a copy because remove() deletes from players.
        for (Player player : Lists.newArrayList(this.players))
            remove(player);
        BLibs.getApi().getPacketItemHandler().getData().remove(this);
    }

    //    GETTERS & SETTERS
    public List<Player> getPlayers() {
        return players;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public Location getLocation() {
        return location;
    }

    public Object getItem() {
        return item;
    }

    public int getItemID() {
        return itemID;
    }

    public boolean isPick() {
        return pick;
    }

    public PacketItem setPick(boolean pick) {
        this.pick = pick;
        return this;
    }
}
