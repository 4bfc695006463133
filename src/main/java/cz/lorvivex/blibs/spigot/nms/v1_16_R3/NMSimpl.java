/*
 * Adapts a version-neutral adapter interface to the 1.16 server internals. It builds outbound
 * packets for windows, window items, equipment, metadata, teleport, destroy, item pickup and sign
 * updates. It reads inbound window-click and use-entity packets into plain container objects. It
 * creates armor stand and item entities that are never added to the world and sets their
 * properties, and it sends packets over a player's connection. Packets come back typed as Object,
 * so callers never touch server types and hand them back to sendPacket. One serializer buffer is
 * shared by the teleport and metadata builders: each clears it, writes fields, then has an empty
 * packet read them back.
 */
package cz.lorvivex.blibs.spigot.nms.v1_16_R3;

import com.mojang.datafixers.util.Pair;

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

import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.minecraft.server.v1_16_R3.ChatMessage;
import net.minecraft.server.v1_16_R3.Container;
import net.minecraft.server.v1_16_R3.ContainerPlayer;
import net.minecraft.server.v1_16_R3.Containers;
import net.minecraft.server.v1_16_R3.DataWatcher;
import net.minecraft.server.v1_16_R3.Entity;
import net.minecraft.server.v1_16_R3.EntityArmorStand;
import net.minecraft.server.v1_16_R3.EntityItem;
import net.minecraft.server.v1_16_R3.EntityLiving;
import net.minecraft.server.v1_16_R3.EntityPlayer;
import net.minecraft.server.v1_16_R3.EnumHand;
import net.minecraft.server.v1_16_R3.EnumItemSlot;
import net.minecraft.server.v1_16_R3.IChatBaseComponent;
import net.minecraft.server.v1_16_R3.InventoryClickType;
import net.minecraft.server.v1_16_R3.MathHelper;
import net.minecraft.server.v1_16_R3.NonNullList;
import net.minecraft.server.v1_16_R3.Packet;
import net.minecraft.server.v1_16_R3.PacketDataSerializer;
import net.minecraft.server.v1_16_R3.PacketPlayInUseEntity;
import net.minecraft.server.v1_16_R3.PacketPlayInWindowClick;
import net.minecraft.server.v1_16_R3.PacketPlayOutCloseWindow;
import net.minecraft.server.v1_16_R3.PacketPlayOutCollect;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityTeleport;
import net.minecraft.server.v1_16_R3.PacketPlayOutOpenWindow;
import net.minecraft.server.v1_16_R3.PacketPlayOutWindowItems;
import net.minecraft.server.v1_16_R3.TileEntitySign;
import net.minecraft.server.v1_16_R3.Vec3D;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R3.block.CraftSign;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_16_R3.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class NMSimpl implements NmsAdapter {
    /**
     * Backed by an unpooled, growable netty buffer and reused by every teleport and metadata
     * build, so one build's bytes must be read back before the next call clears them.
     */
    @NonNull
    private final PacketDataSerializer serializer = new PacketDataSerializer(Unpooled.buffer());

    /**
     * Converts legacy-formatted text into a chat component; only the armor stand NAME property
     * uses it.
     */
    private IChatBaseComponent IChatBaseComponent(String text) {
        return CraftChatMessage.fromStringOrNull(text);
    }

    @Override
    public Object PacketPlayOutOpenWindow(
            int id, PacketGUIType windowType, String message
    ) {
        // Starts as null, and a window type that no case matches keeps it null, so a null
        // container type goes into the packet.
        Containers<?> containers = null;
        switch (windowType) {
            case CHEST9X1: { containers = Containers.GENERIC_9X1; break; }
            case CHEST9X2: { containers = Containers.GENERIC_9X2; break; }
            case CHEST9X3: { containers = Containers.GENERIC_9X3; break; }
            case CHEST9X4: { containers = Containers.GENERIC_9X4; break; }
            case CHEST9X5: { containers = Containers.GENERIC_9X5; break; }
            case CHEST9X6: { containers = Containers.GENERIC_9X6; break; }
            case CHEST3X3:      { containers = Containers.GENERIC_3X3;      break; }
            case ANVIL:         { containers = Containers.ANVIL;            break; }
            case BEACON:        { containers = Containers.BEACON;           break; }
            case BLAST_FURNACE: { containers = Containers.BLAST_FURNACE;    break; }
            case BREWING_STAND: { containers = Containers.BREWING_STAND;    break; }
            case CRAFTING:      { containers = Containers.CRAFTING;         break; }
            case ENCHANTMENT:   { containers = Containers.ENCHANTMENT;      break; }
            case FURNACE:       { containers = Containers.FURNACE;          break; }
            case GRINDSTONE:    { containers = Containers.GRINDSTONE;       break; }
            case HOPPER:        { containers = Containers.HOPPER;           break; }
            case LECTERN:       { containers = Containers.LECTERN;          break; }
            case LOOM:          { containers = Containers.LOOM;             break; }
            case MERCHANT:      { containers = Containers.MERCHANT;         break; }
            case SMOKER:        { containers = Containers.SMOKER;           break; }
            case CARTOGRAPHY:   { containers = Containers.CARTOGRAPHY_TABLE; break; }
            case STONECUTTER:   { containers = Containers.STONECUTTER; break; }
        }
        // The title is wrapped in a translatable ChatMessage, so the message is treated as a
        // translation key, and text with no matching key is shown as written.
        return new PacketPlayOutOpenWindow(id, (Containers)containers, new ChatMessage(message));
    }

    @Override
    public Object PacketPlayOutWindowItems(int containerId, List<ItemStack> items) {
        // The list grows with each add but rejects null, so a null Bukkit stack is replaced by the
        // empty stack. Input order is kept, so entry i fills window slot i.
        NonNullList<net.minecraft.server.v1_16_R3.ItemStack> itemStacks = NonNullList.a();
        net.minecraft.server.v1_16_R3.ItemStack air = net.minecraft.server.v1_16_R3.ItemStack.b;

        for (ItemStack stack : items) {
            if (stack == null){
                itemStacks.add(air);
                continue;
            }
            itemStacks.add(CraftItemStack.asNMSCopy(stack));
        }
        return new PacketPlayOutWindowItems(containerId, itemStacks);
    }


    @Override
    public WindowClick PacketPlayInWindowClick(Player ply, Object packet) {
        // Any other packet type, including null, gives null.
        if (packet instanceof PacketPlayInWindowClick){
            PacketPlayInWindowClick clickPacket = (PacketPlayInWindowClick) packet;

            // The container the server currently has open for the player; the packet's slot index
            // is checked against its size.
            Container container = ((CraftPlayer) ply).getHandle().activeContainer;
            int slot = clickPacket.c();
            int button = clickPacket.d();
            InventoryClickType clickType = clickPacket.g();
            net.minecraft.server.v1_16_R3.ItemStack current;
            // THROW clicks and slots outside the container, such as negative indices for clicks
            // beyond the window, take the packet's own item rather than indexing the slot list,
            // which would throw.
            if (clickType.equals(InventoryClickType.THROW) || slot <= -1 || slot >= container.slots.size())
                current = clickPacket.f(); // no valid slot in the container, use the item from the packet
            else
                current = container.getSlot(slot).getItem();

            // Defaults to the empty stack so the Bukkit copy below is air, not null.
            net.minecraft.server.v1_16_R3.ItemStack swapTop = net.minecraft.server.v1_16_R3.ItemStack.b;

            if (clickType.equals(InventoryClickType.SWAP) && button < 9) {
                // SWAP with button 0 to 8 is a hotbar key, and the hotbar is the last nine slots
                // of every container but the player's own, which ends with the off-hand slot after
                // it. A 9x3 chest has 27 + 36 = 63 slots, so button 0 maps to slot 54 and button 8
                // to slot 62. Buttons of 9 or more leave swapTop empty.
                int hotkey = container.slots.size() - (container instanceof ContainerPlayer ? 10 : 9) + button;
                swapTop = container.slots.get(hotkey).getItem();
            }
            // The click type is passed as its enum ordinal, so reordering InventoryClickType would
            // change the value callers see.
            return new WindowClick(
                    slot, button, clickType.ordinal(),
                    CraftItemStack.asBukkitCopy(clickPacket.f()), // item from the packet
                    CraftItemStack.asBukkitCopy(current), // current slot
                    CraftItemStack.asBukkitCopy(swapTop) // hotbar key 1-9
            );
        }else{
            return null;
        }
    }


    @Override
    public Object PacketPlayOutCloseWindow(int id) {
        return new PacketPlayOutCloseWindow(id);
    }

    @Override
    public Object PacketPlayOutSpawnEntityLiving(Object entity) {
        // Returns what P() builds for the living entity, the same call Item uses for its item
        // entity.
        return ((EntityLiving)entity).P();
    }

    @Override
    public ItemPacket Item(
            Location location, ItemStack itemStack
    ) {
        // The item entity is built with the world's handle but never added to it. Gravity is
        // switched off before P() is called and the objects are returned.
        EntityItem en = new EntityItem(((CraftWorld)location.getWorld()).getHandle(), location.getX(), location.getY(), location.getZ(), CraftItemStack.asNMSCopy(itemStack));
        en.setNoGravity(true);
        return new ItemPacket(en.P(), en.getId(), en);
    }

    @Override
    public Object ItemPickup(Player ply, Object item) {
        // The cast comes before the null check, and a null item passes the cast, so null input
        // returns null.
        EntityItem en = (EntityItem)item;
        if (en == null) return null;
        // The collector is the player's own entity id, and the count is the item stack's full
        // count.
        return new PacketPlayOutCollect(
                en.getId(),
                getPlayer(ply).getId(),
                en.getItemStack().getCount()
        );
    }

    @Override
    public Object PacketPlayOutEntityEquipment(int id, ItemStack[] items) {
        List<Pair<EnumItemSlot, net.minecraft.server.v1_16_R3.ItemStack>> list = new ArrayList<>();

        int index = 0;
        // items is read by each slot's position in EnumItemSlot.values(), so it needs at least one
        // entry per enum value in that order; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        for (EnumItemSlot slot : EnumItemSlot.values()) {
            net.minecraft.server.v1_16_R3.ItemStack stack = CraftItemStack.asNMSCopy(items[index]);

            // Slots whose converted stack is null are left out of the list. index still advances
            // on both paths, so it always equals the current slot's position.
            if (stack == null) {
                index++;
                continue;
            }

            list.add(new Pair<>(slot, stack));
            index++;
        }
        return new PacketPlayOutEntityEquipment(id, list);
    }

    @Override
    public Object PacketPlayOutEntityMetadata(int id, Object tracking, boolean update, Player ply) {
        // ply is not used; the entity's current data watcher and the update flag go straight to
        // the packet.
        return new PacketPlayOutEntityMetadata(id, ((Entity)tracking).getDataWatcher(), update);
    }

    @Override
    public Object PacketPlayOutTileEntityData(Location location, String[] lines) {
        // The block must already hold a sign, or null is returned.
        if (!(location.getBlock().getState() instanceof CraftSign)) {
            return null;
        }

        // A fresh tile entity is loaded from a CraftSign snapshot carrying the new lines, and no
        // update() call is made, so the world block keeps its text and only the packet has the
        // lines. lines needs at least four entries.
        TileEntitySign cts = new TileEntitySign();
        CraftSign sign = new CraftSign(location.getBlock());
        for (int i = 0; i < 4; ++i) {
            sign.setLine(i, lines[i]);
        }
        cts.load(sign.getHandle(), sign.getSnapshotNBT());
        return cts.getUpdatePacket();
    }

    @Override
    public ArmorStandInteract ArmorStand(World world, double x, double y, double z) {
        // The armor stand uses the world's handle but is not spawned; its id is returned so later
        // packets can address it.
        EntityArmorStand ast = new EntityArmorStand(((CraftWorld)world).getHandle(), x, y, z);
        return new ArmorStandInteract(ast, ast.getId());
    }

    @Override
    public void setArmorStand(Object stand, PropsArmorStand prop, Object value) {
        EntityArmorStand ast = (EntityArmorStand)stand;

        // value must match the property: Boolean for the flags, float[] for the poses, String for
        // NAME; any other type throws ClassCastException.
        switch (prop) {
            case ARMS:          { ast.setArms((Boolean)value); break; }
            case BASE_PLATE:    { ast.setBasePlate((Boolean)value); break; }
            case SMALL:         { ast.setSmall((Boolean)value); break; }
            case MARKER:        { ast.setMarker((Boolean)value); break; }
            case NAME_VISIBLE:  { ast.setCustomNameVisible((Boolean)value); break; }
            case INVISIBLE:     { ast.setInvisible((Boolean)value); break; }
            case GLOW:          { ast.setFlag(6, (Boolean)value); break; }

            // Each pose goes through rot, so an array whose length is not three sets a zero
            // rotation.
            case HEAD_POSE:         { ast.setHeadPose(rot((float[])value)); break; }
            case BODY_POSE:         { ast.setBodyPose(rot((float[])value)); break; }
            case LEFT_ARM_POSE:     { ast.setLeftArmPose(rot((float[])value)); break; }
            case RIGHT_ARM_POSE:    { ast.setRightArmPose(rot((float[])value)); break; }
            case LEFT_LEG_POSE:     { ast.setLeftLegPose(rot((float[])value)); break; }
            case RIGHT_LEG_POSE:    { ast.setRightLegPose(rot((float[])value)); break; }

            case NAME:              { ast.setCustomName(IChatBaseComponent((String)value)); break; }
        }
    }

    @Override
    public UseEntity PacketPlayInUseEntity(Object packet) {
        // Only INTERACT_AT with the main hand gives a result; every other action or hand falls
        // through to null.
        if (packet instanceof PacketPlayInUseEntity) {
            PacketPlayInUseEntity packetUse = (PacketPlayInUseEntity)packet;
            if (packetUse.b().equals(PacketPlayInUseEntity.EnumEntityUseAction.INTERACT_AT)
                    && packetUse.c().equals(EnumHand.MAIN_HAND)) {
                // The hit position's doubles are narrowed to float for the shared Vector3f.
                Vec3D vec3D = packetUse.d();
                // the entity id field has no getter, read it reflectively
                return new UseEntity(
                        (Integer)Ref.get(packetUse, "a"),
                        packetUse.e(),
                        new Vector3f((float)vec3D.x, (float)vec3D.y, (float)vec3D.z)
                );
            }
        }
        return null;
    }

    @Override
    public boolean testPacket(Player ply, Object packet) {
        // Accepts every packet for every player.
        return true;
    }

    public EntityPlayer getPlayer(Player player) {
        return ((CraftPlayer) player).getHandle();
    }

    @Override
    public int nextContainer(Player ply) {
        // Advances the player's window id counter; use the result as the id for
        // PacketPlayOutOpenWindow so later click packets refer to the same window.
        return getPlayer(ply).nextContainerCounter();
    }

    @Override
    public Object getChannel(Player player) {
        // a() gives the player's network manager, whose netty channel is returned; getConnection
        // returns that manager itself.
        return getPlayer(player).playerConnection.a().channel;
    }

    @Override
    public Object getConnection(Player player) {
        return getPlayer(player).playerConnection.a();
    }

    @Override
    public void sendPacket(Player player, Object packet) {
        // Objects that are not packets, such as the null some builders return, are dropped without
        // error.
        if (packet instanceof Packet)
            getPlayer(player).playerConnection.a().sendPacket((Packet)packet);
    }

    @Override
    public int getId(Object entity) {
        return ((Entity)entity).getId();
    }

    @Override
    public void sendParticle(Player player, Object particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double speed, CParticleData data) {
        // Stays null unless redstone data is given, and is passed as the particle's extra data.
        Particle.DustOptions options = null;

        if (data != null) {
            // Note data replaces all three offsets with its own values, whatever offsets were
            // passed in.
            if (data instanceof CParticleData.NoteOptions) {
                CParticleData.NoteOptions op = (CParticleData.NoteOptions)data;

                offsetX = op.getValueX();
                offsetY = op.getValueY();
                offsetZ = op.getValueZ();
            }

            if (data instanceof CParticleData.RedstoneOptions) {
                CParticleData.RedstoneOptions op = (CParticleData.RedstoneOptions)data;

                // Color.fromRGB throws IllegalArgumentException if a component is outside 0 to
                // 255.
                options = new Particle.DustOptions(Color.fromRGB(op.getRed(), op.getGreen(), op.getBlue()), op.getSize());
            }
        }


        // Spawned through the player, so only this player sees the particles.
        player.spawnParticle(
                ((Particle) particle),
                location.getX(),
                location.getY(),
                location.getZ(),
                count, offsetX, offsetY, offsetZ,

                speed,
                options
        );
    }

    @Override
    public Object createPacketPlayOutEntityDestroy(int... eids){
        return new PacketPlayOutEntityDestroy(eids);
    }

    @Override
    public Object createPacketPlayOutEntityTeleport(int eid, @NonNull Location location, boolean onGround){
        // Checked before the shared buffer is cleared, so a null location leaves the buffer
        // untouched.
        if (location == null) throw new NullPointerException("location is marked non-null but is null");

        // clear resets the read and write indices, so bytes left from an earlier build are not
        // read back.
        serializer.clear();
        // Fields are written in the order the teleport packet reads them: id, x, y, z, yaw, pitch,
        // on-ground.
        serializer.d(eid);
        serializer.writeDouble(location.getX());
        serializer.writeDouble(location.getY());
        serializer.writeDouble(location.getZ());
        // Angles become 256 steps per turn: a yaw of 90 gives 90 * 256 / 360 = 64, and 270 gives
        // 192, which writeByte keeps as its low eight bits.
        serializer.writeByte(MathHelper.d(location.getYaw() * 256.0F / 360.0F));
        serializer.writeByte(MathHelper.d(location.getPitch() * 256.0F / 360.0F));
        serializer.writeBoolean(onGround);

        PacketPlayOutEntityTeleport packet = new PacketPlayOutEntityTeleport();
        try
        {
            // The empty packet reads its fields from the buffer; an IOException while reading
            // gives null.
            packet.a(serializer);
        }
        catch (IOException e)
        {
            return null;
        }

        return packet;
    }

    @Override
    public Object createPacketPlayOutEntityMetadata(int eid, Object... datawatcherObjects){
        return createPacketPlayOutEntityMetadata(eid, Arrays.asList(datawatcherObjects));
    }

    @Override
    public  Object createPacketPlayOutEntityMetadata(int eid, @NonNull List<Object> datawatcherItems){
        if (datawatcherItems == null) throw new NullPointerException("datawatcherItems is marked non-null but is null");

        // Objects that are not data watcher items are dropped without error, and an empty list
        // still yields a packet with no entries.
        List<DataWatcher.Item<?>> watchableObjects = datawatcherItems.stream()
                .filter(o -> o instanceof DataWatcher.Item)
                .map(o -> (DataWatcher.Item<?>)o).collect(Collectors.toList());

        serializer.clear();
        // The entity id goes first, then the entries, matching the order the metadata packet reads
        // them.
        serializer.b(eid);

        try {
            DataWatcher.a(watchableObjects, serializer);
        }catch (IOException e) {
            return null;
        }

        // Built empty and filled by reading the buffer back; either read failing gives null.
        PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata();

        try {
            packet.a(serializer);
        }
        catch (IOException e)
        {
            return null;
        }

        return packet;
    }

    // pose angles from a three-element array, zero rotation otherwise
    private net.minecraft.server.v1_16_R3.Vector3f rot (float[] arg) {
        net.minecraft.server.v1_16_R3.Vector3f _rot;
        // Any length other than three gives a zero rotation, and a null array throws
        // NullPointerException.
        if (arg.length ==  3)
            _rot = new net.minecraft.server.v1_16_R3.Vector3f(arg[0], arg[1], arg[2]);
        else
            _rot = new net.minecraft.server.v1_16_R3.Vector3f(0.0f, 0.0f, 0.0f);
        return _rot;
    }

}
