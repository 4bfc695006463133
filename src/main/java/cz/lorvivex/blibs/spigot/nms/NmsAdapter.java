/*
 * Declares operations that build outgoing packets and send them to a player. It also turns
 * incoming packet objects into the records in the containers package. Packets and server entities
 * are passed as plain Object, so callers compile without the server's internal types. The records
 * ItemPacket and ArmorStandInteract return a created object together with its integer id, so later
 * calls that take an id or the object can refer back to it.
 */
package cz.lorvivex.blibs.spigot.nms;

import cz.lorvivex.blibs.spigot.nms.containers.ArmorStandInteract;
import cz.lorvivex.blibs.spigot.nms.containers.ItemPacket;
import cz.lorvivex.blibs.spigot.nms.containers.UseEntity;
import cz.lorvivex.blibs.spigot.nms.containers.WindowClick;
import cz.lorvivex.blibs.spigot.packets.Packets;
import cz.lorvivex.blibs.spigot.packets.armorstand.enums.PropsArmorStand;
import cz.lorvivex.blibs.spigot.packets.gui.enums.PacketGUIType;

import io.netty.channel.Channel;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface NmsAdapter {
    Object PacketPlayOutOpenWindow(int containerId, PacketGUIType type, Component component);
    Object PacketPlayOutWindowItems(int containerId, List<ItemStack> items);
    /**
     * Takes the raw incoming packet and returns its fields as a WindowClick, for the given player.
     */
    WindowClick PacketPlayInWindowClick(Player player, Object packet);
    Object PacketPlayOutCloseWindow(int containerId);
    Object PacketPlayOutSpawnEntityLiving(Object entity);
    ItemPacket Item(Location location, ItemStack item);
    Object ItemPickup(Player player, Object entity);
    Object PacketPlayOutEntityEquipment(int entityId, ItemStack[] equipment);
    /**
     * Unlike most builders here, this one returns nothing and takes a Player, so building and
     * sending happen in one call.
     */
    void PacketPlayOutEntityMetadata(int entityId, Object dataWatcher, boolean update, Player player);
    Object PacketPlayOutTileEntityData(Location location, String[] data);
    ArmorStandInteract ArmorStand(World world, double x, double y, double z);

    /**
     * The first argument is the object held in ArmorStandInteract.stand, and the PropsArmorStand
     * value picks which property to set.
     */
    void setArmorStand(Object object, PropsArmorStand property, Object value);

    UseEntity PacketPlayInUseEntity(Object packet);
    /**
     * Returns a container id for the player, to be passed to the window packet builders above.
     */
    int nextContainer(Player player);
    Channel getChannel(Player player);
    void sendPacket(Player player, Object packet);
    int tabCompleteLength(Object requestPacket);
    /**
     * Varargs allow one destroy packet to carry several entity ids.
     */
    Object createPacketPlayOutEntityDestroy(int... ids);
    Object createPacketPlayOutEntityTeleport(Object entity, Location location);
    /**
     * Reports whether a raw packet object is of the kind named by the Packets constant.
     */
    boolean testPacket(Object packet, Packets packetType);
}
