/*
 * Adapts the shared NMS adapter interface to the 1.8 server internals. Each method either builds a
 * server packet from Bukkit values and returns it as Object, or unwraps an incoming packet into a
 * plain container class. Callers pass the untyped packets to sendPacket, which writes only real
 * packet instances to the player's network connection. Dropped items and armor stands are
 * constructed against the world handle but not added to it. Their wrappers keep the entity and its
 * id, so later spawn, metadata, equipment and destroy packets can refer to it.
 */
package cz.lorvivex.blibs.spigot.nms.v1_8_R3;

import cz.lorvivex.blibs.shared.utils.Ref;
import cz.lorvivex.blibs.spigot.nms.NmsAdapter;
import cz.lorvivex.blibs.spigot.nms.containers.ArmorStandInteract;
import cz.lorvivex.blibs.spigot.nms.containers.ItemPacket;
import cz.lorvivex.blibs.spigot.nms.containers.UseEntity;
import cz.lorvivex.blibs.spigot.nms.containers.WindowClick;
import cz.lorvivex.blibs.spigot.packets.Vector3f;
import cz.lorvivex.blibs.spigot.packets.armorstand.enums.PropsArmorStand;
import cz.lorvivex.blibs.spigot.packets.gui.enums.PacketGUIType;
import cz.lorvivex.blibs.spigot.packets.particle.CParticleData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.NonNull;

import net.minecraft.server.v1_8_R3.BlockPosition;
import net.minecraft.server.v1_8_R3.ChatMessage;
import net.minecraft.server.v1_8_R3.Container;
import net.minecraft.server.v1_8_R3.Entity;
import net.minecraft.server.v1_8_R3.EntityArmorStand;
import net.minecraft.server.v1_8_R3.EntityItem;
import net.minecraft.server.v1_8_R3.EntityLiving;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.EntityWither;
import net.minecraft.server.v1_8_R3.EnumParticle;
import net.minecraft.server.v1_8_R3.IChatBaseComponent;
import net.minecraft.server.v1_8_R3.Item;
import net.minecraft.server.v1_8_R3.MathHelper;
import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayInUseEntity;
import net.minecraft.server.v1_8_R3.PacketPlayInWindowClick;
import net.minecraft.server.v1_8_R3.PacketPlayOutCloseWindow;
import net.minecraft.server.v1_8_R3.PacketPlayOutCollect;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityTeleport;
import net.minecraft.server.v1_8_R3.PacketPlayOutOpenWindow;
import net.minecraft.server.v1_8_R3.PacketPlayOutSpawnEntity;
import net.minecraft.server.v1_8_R3.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.v1_8_R3.PacketPlayOutUpdateSign;
import net.minecraft.server.v1_8_R3.PacketPlayOutWindowItems;
import net.minecraft.server.v1_8_R3.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_8_R3.Slot;
import net.minecraft.server.v1_8_R3.Vec3D;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.block.CraftSign;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class NMSimpl implements NmsAdapter {

    @Override
    public Object PacketPlayOutOpenWindow(int containerId, PacketGUIType type, String text) {
        // The GUI type supplies both the window type value and the slot count, and the title is
        // wrapped in a chat component.
        return new PacketPlayOutOpenWindow(containerId, type.getValue(), new ChatMessage(text), type.getSize());
    }

    @Override
    public Object PacketPlayOutWindowItems(int windowId, List<ItemStack> items) {
        // The output list keeps the input order, so index i in the list still means window slot i.
        List<net.minecraft.server.v1_8_R3.ItemStack> itemStacks = new ArrayList<>();
        // One air stack with no item is shared by every null entry, so an empty slot is sent as
        // air rather than dropping out of the list and shifting later slots.
        net.minecraft.server.v1_8_R3.ItemStack air = new net.minecraft.server.v1_8_R3.ItemStack((Item) null);
        for (ItemStack stack : items) {
            if (stack == null) {
                itemStacks.add(air); continue;
            }
            itemStacks.add(CraftItemStack.asNMSCopy(stack));
        }
        return new PacketPlayOutWindowItems(windowId, itemStacks);
    }

    @Override
    public WindowClick PacketPlayInWindowClick(Player player, Object packet) {
        if (packet instanceof PacketPlayInWindowClick) {
            PacketPlayInWindowClick clickPacket = (PacketPlayInWindowClick) packet;
            // Slots are looked up in whatever container the player has open when this runs, not in
            // one chosen by the packet's window id.
            Container menu = getPlayer(player).activeContainer;
            int slot = clickPacket.b();
            int button = clickPacket.c();
            int clickType = clickPacket.f();
            net.minecraft.server.v1_8_R3.ItemStack current;
            // An index inside the container reads the server-side item at that slot. Any other
            // index, such as a click outside the window, falls back to the item the client
            // reported.
            if (slot > -1 && slot < menu.c.size()) {
                current = menu.getSlot(slot).getItem();
            } else {
                current = clickPacket.e();
            }
            net.minecraft.server.v1_8_R3.ItemStack swapTop = null;
            if (clickType == 2 && button >= 0 && button < 9) {
                // It's a hotbar button.
                int hotkey = menu.c.size() - 9 + button;
                if (hotkey >= 0 && hotkey < menu.c.size()) {
                    Slot swapTopSlot = menu.c.get(hotkey);
                    swapTop = swapTopSlot.getItem();
                }
            }
            // The client-reported item, the server's item at the slot and the hotbar item are all
            // converted to Bukkit copies, so editing the returned stacks does not touch the
            // container.
            return new WindowClick(slot, button, clickType,
                    CraftItemStack.asBukkitCopy(clickPacket.e()),
                    CraftItemStack.asBukkitCopy(current),
                    CraftItemStack.asBukkitCopy(swapTop));
        }
        // Any other packet type yields null, so callers must check the result before using it.
        return null;
    }

    @Override
    public Object PacketPlayOutCloseWindow(int id) {
        return new PacketPlayOutCloseWindow(id);
    }

    @Override
    public Object PacketPlayOutSpawnEntityLiving(Object entity) {
        // The argument must be a living entity, otherwise the cast throws.
        return new PacketPlayOutSpawnEntityLiving((EntityLiving) entity);
    }

    @Override
    public ItemPacket Item(Location location, ItemStack itemStack) {
        // The item entity is only built at the location's coordinates and is never added to the
        // world. It becomes visible only through the returned spawn packet.
        EntityItem entity = new EntityItem(((CraftWorld) location.getWorld()).getHandle(), location.getX(), location.getY(), location.getZ(), CraftItemStack.asNMSCopy(itemStack));
        PacketPlayOutSpawnEntity packet = new PacketPlayOutSpawnEntity( entity, 2, 1 );
        return new ItemPacket(packet, entity.getId(), entity);
    }

    @Override
    public Object ItemPickup(Player player, Object o) {
        EntityItem entity = (EntityItem)o;
        if (entity == null) return null;
        // The packet names the item's id as the collected entity and the player's own entity id as
        // the collector. A null entity gives null instead of a packet.
        return new PacketPlayOutCollect(entity.getId(), getPlayer(player).getId());
    }

    @Override
    public Object PacketPlayOutEntityEquipment(int id, ItemStack[] stacks) {
        // This returns a List of equipment packets, not a single packet. Only the first six array
        // entries are read. Null entries and stacks that convert to null produce no packet. 1.8 has
        // no off hand, so entry 1 is skipped and the armor entries 2 to 5 go to slots 1 to 4.
        List<Object> packets = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            if (i != 1 && stacks.length > i && stacks[i] != null) {
                net.minecraft.server.v1_8_R3.ItemStack stack = CraftItemStack.asNMSCopy(stacks[i]);
                if (stack != null) {
                    packets.add(new PacketPlayOutEntityEquipment(id, i > 1 ? i - 1 : i, stack));
                }
            }
        }
        return packets;
    }

    @Override
    public Object PacketPlayOutEntityMetadata(int id, Object entity, boolean forceUpdateAll, Player player) {
        // forceUpdateAll is passed to the packet and decides whether all watched values are
        // written or only the changed ones.
        return new PacketPlayOutEntityMetadata(id, ((Entity)entity).getDataWatcher(), forceUpdateAll);
    }

    @Override
    public Object PacketPlayOutTileEntityData(Location location, String[] lines) {
        // Only blocks whose current state is a sign get a packet; any other block yields null.
        if (!(location.getBlock().getState() instanceof CraftSign)){
            return null;
        }
        // The array is fixed at four entries because the sign update packet carries four lines.
        IChatBaseComponent[] iChatBaseComponents = new IChatBaseComponent[4];
        for (int i = 0; i < lines.length; i++) {
            iChatBaseComponents[i] = new ChatMessage(lines[i]);
        }
        return new PacketPlayOutUpdateSign(
                ((CraftWorld)location.getWorld()).getHandle(),
                new BlockPosition(location.getX(), location.getY(), location.getZ()),
                iChatBaseComponents
        );
    }

    @Override
    public ArmorStandInteract ArmorStand(World world, double x, double y, double z) {
        // The stand is built at the given coordinates but not added to the world. The wrapper
        // keeps the entity so setArmorStand and the packet methods can work on it.
        EntityArmorStand stand = new EntityArmorStand(((CraftWorld)world).getHandle(), x, y, z);
        return new ArmorStandInteract(stand, stand.getId());
    }

    @Override
    public void setArmorStand(Object stand, PropsArmorStand type, Object value) {
        // value must match the property: a boolean for the flag cases, a String for NAME and a
        // float array for the pose cases. A mismatch throws ClassCastException.
        EntityArmorStand armorStand = (EntityArmorStand)stand;
        switch (type){
            case ARMS:{
                armorStand.setArms((boolean)value);
                break;
            }
            case BASE_PLATE:{
                armorStand.setBasePlate((boolean)value);
                break;
            }
            case SMALL:{
                armorStand.setSmall((boolean)value);
                break;
            }
            case MARKER:{
                armorStand.n((boolean)value);
                break;
            }
            case NAME:{
                armorStand.setCustomName((String)value);
                break;
            }
            case NAME_VISIBLE:{
                armorStand.setCustomNameVisible((boolean)value);
                break;
            }
            case INVISIBLE:{
                armorStand.setInvisible((boolean)value);
                break;
            }
            case GLOW:{
                break;
            }
            case HEAD_POSE:{
                // Every pose case converts the float array through rot, so an array of the wrong
                // length sets a zero pose.
                armorStand.setHeadPose(rot((float[]) value));
                break;
            }
            case BODY_POSE:{
                armorStand.setBodyPose(rot((float[]) value));
                break;
            }
            case LEFT_ARM_POSE:{
                armorStand.setLeftArmPose(rot((float[]) value));
                break;
            }
            case RIGHT_ARM_POSE:{
                armorStand.setRightArmPose(rot((float[]) value));
                break;
            }
            case LEFT_LEG_POSE:{
                armorStand.setLeftLegPose(rot((float[]) value));
                break;
            }
            case RIGHT_LEG_POSE: {
                armorStand.setRightLegPose(rot((float[]) value));
                break;
            }
        }
    }

    @Override
    public UseEntity PacketPlayInUseEntity(Object packet) {
        if (packet instanceof PacketPlayInUseEntity){
            PacketPlayInUseEntity play = (PacketPlayInUseEntity) packet;
            // Only INTERACT_AT actions, which carry a hit position, produce a result. Other
            // actions fall through to null.
            if (play.a().equals(PacketPlayInUseEntity.EnumEntityUseAction.INTERACT_AT)){
                Vec3D v = play.b();
                // The entity id is read by reflection from the packet's field named a, and the hit
                // vector's doubles are narrowed to floats.
                return new UseEntity((Integer) Ref.get(play, "a"), false, new Vector3f((float) v.a, (float) v.b, (float) v.c));
            }
        }
        return null;
    }

    @Override
    public boolean testPacket(Player player, Object packet) {
        return true;
    }

    private EntityPlayer getPlayer(Player player){
        return ((CraftPlayer)player).getHandle();
    }

    @Override
    public int nextContainer(Player player) {
        // Each call advances the player's own container counter, so successive calls return new
        // ids for that player.
        return getPlayer(player).nextContainerCounter();
    }

    @Override
    public Object getChannel(Player player) {
        // Returns the Netty channel of the player's network manager, which getConnection returns
        // whole.
        return getPlayer(player).playerConnection.a().channel;
    }

    @Override
    public Object getConnection(Player player) {
        return getPlayer(player).playerConnection.a();
    }

    @Override
    public void sendPacket(Player player, Object packet) {
        if (packet instanceof Packet) {
            // Anything that is not a server packet, including null or a List of packets, is
            // ignored without error. List results from the equipment builder must therefore be
            // sent one element at a time.
            getPlayer(player).playerConnection.a().handle((Packet) packet);
        }
    }

    @Override
    public int getId(Object entity) {
        return ((EntityWither)entity).getId();
    }

    @Override
    public void sendParticle(Player player, Object particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double speed, CParticleData data) {
        // particle must be the name of an EnumParticle constant. An unknown name throws
        // IllegalArgumentException from valueOf, and a non-String throws ClassCastException.
        particle = EnumParticle.valueOf((String)particle);
        // For note and redstone data, the data's three values replace the caller's offsets. For
        // other data or null, the given offsets are kept.
        if (data != null && (data instanceof CParticleData.NoteOptions || data instanceof CParticleData.RedstoneOptions)){
            offsetX = data instanceof CParticleData.NoteOptions ? ((CParticleData.NoteOptions) data).getValueX() : ((CParticleData.RedstoneOptions) data).getValueX();
            offsetY = data instanceof CParticleData.NoteOptions ? ((CParticleData.NoteOptions) data).getValueY() : ((CParticleData.RedstoneOptions) data).getValueY();
            offsetZ = data instanceof CParticleData.NoteOptions ? ((CParticleData.NoteOptions) data).getValueZ() : ((CParticleData.RedstoneOptions) data).getValueZ();
        }
        // The true flag asks clients to draw the particle at long range, and an empty int array
        // means no extra particle arguments are sent.
        sendPacket(player, new PacketPlayOutWorldParticles(
                (EnumParticle) particle,
                true,
                (float)location.getX(),
                (float)location.getY(),
                (float)location.getZ(),
                (float)offsetX,
                (float)offsetY,
                (float)offsetZ,
                (float)speed,
                count,
                new int[0]
        ));
    }

    @Override
    public Object createPacketPlayOutEntityDestroy(int... entityIds) {
        return new PacketPlayOutEntityDestroy(entityIds);
    }

    @Override
    public Object createPacketPlayOutEntityTeleport(int entityID, @NonNull Location location, boolean onGround) {
        // The explicit check gives the same message that Lombok's generated null check would.
        if (location == null) {
            throw new NullPointerException("location is marked non-null but is null");
        } else {
            // Positions are sent as fixed-point values in 1/32 of a block, and angles as 256 steps
            // per full turn. For example, x 10.5 gives floor(336.0) = 336 and yaw 90 gives 90 *
            // 256 / 360 = 64. Yaw 270 gives 192, which becomes -64 after the byte cast.
            return new PacketPlayOutEntityTeleport(entityID, MathHelper.floor(location.getX() * 32.0D), MathHelper.floor(location.getY() * 32.0D), MathHelper.floor(location.getZ() * 32.0D), (byte)((int)(location.getYaw() * 256.0F / 360.0F)), (byte)((int)(location.getPitch() * 256.0F / 360.0F)), onGround);
        }
    }

    @Override
    public Object createPacketPlayOutEntityMetadata(int entityId, Object... objects) {
        // The varargs are wrapped as a fixed-size list view and passed to the List overload.
        return createPacketPlayOutEntityMetadata(entityId, Arrays.asList(objects));
    }

    @Override
    public Object createPacketPlayOutEntityMetadata(int entityId, @NonNull List<Object> datawatcherItems) {
        if (datawatcherItems == null) {
            throw new NullPointerException("datawatcherItems is marked non-null but is null");
        } else {
            return new PacketPlayOutEntityMetadata();
        }
    }

    private net.minecraft.server.v1_8_R3.Vector3f rot(float[] values){
        net.minecraft.server.v1_8_R3.Vector3f rotations;
        // Only an array of exactly three values is used, as x, y and z rotations. For example,
        // {10, 20} or an empty array gives (0, 0, 0).
        if (values.length == 3){
            rotations = new net.minecraft.server.v1_8_R3.Vector3f(values[0], values[1], values[2]);
        }else{
            rotations = new net.minecraft.server.v1_8_R3.Vector3f(0, 0, 0);
        }
        return rotations;
    }
}
