/*
 * A client-side armor stand that exists only as packets. The constructor gets a stand object and
 * entity id from the NMS adapter, and property setters write straight into that object through
 * setProp. Equipment setters only fill the stacks array. add sends a spawn, equipment and metadata
 * to a viewer, update resends equipment and metadata, and location teleports the stand for all
 * viewers. create registers the stand in the handler map by id, which PacketHandler uses to route
 * entity-use clicks to the click event; destroy sends destroy packets to every viewer and
 * unregisters it.
 */
package cz.lorvivex.blibs.spigot.packets.armorstand;

import com.google.common.collect.Lists;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.nms.NmsAdapter;
import cz.lorvivex.blibs.spigot.nms.containers.ArmorStandInteract;
import cz.lorvivex.blibs.spigot.packets.Vector3f;
import cz.lorvivex.blibs.spigot.packets.armorstand.enums.PropsArmorStand;
import cz.lorvivex.blibs.spigot.packets.armorstand.events.PacketASClickEvent;
import cz.lorvivex.blibs.spigot.utils.ComponentUtils;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PacketArmorStand {
    /**
     * Read once at class initialisation, so BLibs.nms() must be ready before this class is first
     * used.
     */
    private static final NmsAdapter nms = BLibs.nms();
    private final List<Player> players;
    /**
     * Slot layout: 0 main hand, 1 off hand, 2 boots, 3 leggings, 4 chestplate, 5 helmet. The array
     * is passed whole to the equipment packet.
     */
    private final ItemStack[] stacks;
    private final int standID;
    private final Object stand;

    private PacketASClickEvent event;

    private Location location;

    private Component customName;

    /**
     * These mirror the last values given to the setters. The constructor defaults are written only
     * here and reach the stand object only once the matching setter is called.
     */
    private boolean customNameVisible,
            armsVisible,
            small,
            basePlate,
            invisible,
            marker,
            glow;

    public PacketArmorStand(Location location) {
        this.players = new ArrayList<>();
        this.stacks = new ItemStack[6];
        this.event = null;

        this.customName = null;

        this.customNameVisible = true;
        this.armsVisible = false;
        this.small = false;
        this.basePlate = true;
        this.invisible = false;
        this.marker = false;
        this.glow = false;

        this.location = location;

        ArmorStandInteract st = nms.ArmorStand(location.getWorld(), location.getX(), location.getY(), location.getZ());
        this.stand = st.stand();
        this.standID = st.id();
    }

    /**
     * Stores the new location and sends teleport packets to current viewers; new viewers get the
     * stand where the adapter spawns it.
     */
    public PacketArmorStand location(Location location) {
        this.location = location;
        if (this.stand != null) {
            move();
        }
        return this;
    }

    private PacketArmorStand setProp(PropsArmorStand prop, Object value) {
        nms.setArmorStand(this.stand, prop, value);
        return this;
    }

    public PacketArmorStand customName(Component name) {
        this.customName = name;
        return setProp(PropsArmorStand.NAME, name);
    }

    public PacketArmorStand customName(String name) {
        return customName(ComponentUtils.parseArgs(name));
    }

    public PacketArmorStand customNameVisible(boolean bool) {
        this.customNameVisible = bool;
        return setProp(PropsArmorStand.NAME_VISIBLE, this.customNameVisible);
    }

    public PacketArmorStand showArms(boolean bool) {
        this.armsVisible = bool;
        return setProp(PropsArmorStand.ARMS, this.armsVisible);
    }

    public PacketArmorStand basePlate(boolean bool) {
        this.basePlate = bool;
        return setProp(PropsArmorStand.BASE_PLATE, this.basePlate);
    }

    public PacketArmorStand small(boolean bool) {
        this.small = bool;
        return setProp(PropsArmorStand.SMALL, this.small);
    }

    public PacketArmorStand glow(boolean bool) {
        this.glow = bool;
        return setProp(PropsArmorStand.GLOW, this.glow);
    }

    public PacketArmorStand invisible(boolean bool) {
        this.invisible = bool;
        return setProp(PropsArmorStand.INVISIBLE, this.invisible);
    }

    public PacketArmorStand marker(boolean bool) {
        this.marker = bool;
        return setProp(PropsArmorStand.MARKER, this.marker);
    }

    /**
     * Poses are kept only in the stand object, not in fields, and reach viewers with the next
     * metadata send, such as update().
     */
    public PacketArmorStand headPose(Vector3f vector3f) {
        return setProp(PropsArmorStand.HEAD_POSE, vector3f.getNMS());
    }

    public PacketArmorStand bodyPose(Vector3f vector3f) {
        return setProp(PropsArmorStand.BODY_POSE, vector3f.getNMS());
    }

    public PacketArmorStand leftArmPose(Vector3f vector3f) {
        return setProp(PropsArmorStand.LEFT_ARM_POSE, vector3f.getNMS());
    }

    public PacketArmorStand rightArmPose(Vector3f vector3f) {
        return setProp(PropsArmorStand.RIGHT_ARM_POSE, vector3f.getNMS());
    }

    public PacketArmorStand leftLegPose(Vector3f vector3f) {
        return setProp(PropsArmorStand.LEFT_LEG_POSE, vector3f.getNMS());
    }

    public PacketArmorStand rightLegPose(Vector3f vector3f) {
        return setProp(PropsArmorStand.RIGHT_LEG_POSE, vector3f.getNMS());
    }

    /**
     * Equipment setters send nothing; call update() or add a viewer to push the stacks.
     */
    public PacketArmorStand hand(ItemStack stack) {
        this.stacks[0] = stack;
        return this;
    }

    public PacketArmorStand offHand(ItemStack stack) {
        this.stacks[1] = stack;
        return this;
    }

    public PacketArmorStand helmet(ItemStack stack) {
        this.stacks[5] = stack;
        return this;
    }

    public PacketArmorStand chestplate(ItemStack stack) {
        this.stacks[4] = stack;
        return this;
    }

    public PacketArmorStand leggings(ItemStack stack) {
        this.stacks[3] = stack;
        return this;
    }

    public PacketArmorStand boots(ItemStack stack) {
        this.stacks[2] = stack;
        return this;
    }

    public PacketArmorStand setEvent(PacketASClickEvent event) {
        this.event = event;
        return this;
    }

    /**
     * Sends a teleport and an update to any current viewers, then registers the stand by entity
     * id. On a new stand with no viewers only the registration has an effect.
     */
    public PacketArmorStand create() {
        move();
        update();
        BLibs.getApi().getPacketArmorStandHandler().getArmorStandList().put(this.standID, this);

        return this;
    }

    private void move() {
        if (stand != null) {
            // Iterates over a copy of the viewer list, so changes to players during the loop do
            // not disturb it.
            Lists.newArrayList(players).forEach(player -> nms.sendPacket(player, nms.createPacketPlayOutEntityTeleport(stand, location)));
        }
    }

    public void update() {
        players.forEach(this::update);
    }

    /**
     * Reapplies the stored custom name to the stand before sending. Equipment goes first, then
     * metadata.
     */
    public void update(Player player) {
        if (this.stand != null) {
            if (this.customName != null) {
                customName(this.customName);
            }

            nms.sendPacket(player, nms.PacketPlayOutEntityEquipment(this.standID, this.stacks));
            nms.PacketPlayOutEntityMetadata(this.standID, this.stand, true, player);
        }
    }

    /**
     * The spawn goes out before equipment and metadata so the client knows the entity id first.
     * Adding the same player twice adds a second list entry, and each remove call takes out only
     * one.
     */
    public void add(Player player) {
        nms.sendPacket(player, nms.PacketPlayOutSpawnEntityLiving(this.stand));
        update(player);
        this.players.add(player);
    }

    public void add(List<Player> players) {
        players.forEach(this::add);
    }

    public void remove(Player player) {
        nms.sendPacket(player, nms.createPacketPlayOutEntityDestroy(this.standID));
        this.players.remove(player);
    }

    public void destroy() {
        // Copies first because remove() shrinks this.players while the loop runs.
        Lists.newArrayList(this.players).forEach(this::remove);
        BLibs.getApi().getPacketArmorStandHandler().getArmorStandList().remove(this.standID);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Player> getPlayers() {
        return players;
    }

    public ItemStack[] getStacks() {
        return stacks;
    }

    public int getStandID() {
        return standID;
    }

    public PacketASClickEvent getEvent() {
        return event;
    }

    public Location getLocation() {
        return location;
    }

    public Component getCustomName() {
        return customName;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public boolean isArmsVisible() {
        return armsVisible;
    }

    public boolean isSmall() {
        return small;
    }

    public boolean isBasePlate() {
        return basePlate;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public boolean isMarker() {
        return marker;
    }

    public boolean isGlow() {
        return glow;
    }
}
