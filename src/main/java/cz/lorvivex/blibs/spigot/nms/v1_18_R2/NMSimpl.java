/*
 * Implements the NmsAdapter interface against the v1_18_R2 server classes, so that callers can
 * work with Bukkit types and plain Objects while this class builds and reads the real server
 * packets and entities. Outgoing packets for windows, items, equipment, metadata, teleports,
 * entity removal, pickups and sign text are returned as Object, and sendPacket is the way to
 * deliver them through the player's connection. Incoming window click and use-entity packets are
 * turned into WindowClick and UseEntity containers. Item and armor stand entities are created here
 * and handed back inside wrappers. The teleport builder and the list-based metadata builder share
 * one serializer, which each of them clears before writing.
 */
package cz.lorvivex.blibs.spigot.nms.v1_18_R2;

import com.mojang.datafixers.util.Pair;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.NonNullList;
import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayInUseEntity;
import net.minecraft.network.protocol.game.PacketPlayInWindowClick;
import net.minecraft.network.protocol.game.PacketPlayOutCloseWindow;
import net.minecraft.network.protocol.game.PacketPlayOutCollect;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutOpenWindow;
import net.minecraft.network.protocol.game.PacketPlayOutWindowItems;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.EnumHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.entity.item.EntityItem;
import net.minecraft.world.inventory.Container;
import net.minecraft.world.inventory.ContainerPlayer;
import net.minecraft.world.inventory.Containers;
import net.minecraft.world.inventory.InventoryClickType;
import net.minecraft.world.level.block.entity.TileEntitySign;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_18_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R2.block.CraftSign;
import org.bukkit.craftbukkit.v1_18_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_18_R2.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_18_R2.util.CraftChatMessage;
import org.bukkit.entity.Player;

@SuppressWarnings("unused")
public class NMSimpl implements NmsAdapter {

    /**
     * Serializer shared by createPacketPlayOutEntityTeleport and the list-based
     * createPacketPlayOutEntityMetadata. It is backed by a growable Netty heap buffer, so it is
     * reused rather than allocated for each packet.
     */
    @NonNull
    private final PacketDataSerializer serializer = new PacketDataSerializer(Unpooled.buffer());

    /**
     * Turns a legacy string into a chat component through fromStringOrNull. setArmorStand uses it
     * for the NAME property. The method shares its name with the imported type, so a call such as
     * IChatBaseComponent.a(...) still resolves to the type's static method.
     */
    private IChatBaseComponent IChatBaseComponent(String text) {
        return CraftChatMessage.fromStringOrNull(text);
    }

    /**
     * Getting open packet
     * @param integer container ID
     * @param windows inventory type
     * @param s custom name
     * @return {@link cz.lorvivex.blibs.spigot.nms.NmsAdapter NmsAdapter} open packet.
     */
    @Override
    public Object PacketPlayOutOpenWindow(int integer, PacketGUIType windows, String s) {
        // Maps each PacketGUIType constant to a fixed Containers field. Because this is a switch
        // expression over an enum with no default branch, every PacketGUIType constant must be
        // covered, and adding a new constant stops compilation until a case is added here.
        return new PacketPlayOutOpenWindow(integer, switch (windows) {
            case CHEST9X1 -> Containers.a;
            case CHEST9X2 -> Containers.b;
            case CHEST9X3 -> Containers.c;
            case CHEST9X4 -> Containers.d;
            case CHEST9X5 -> Containers.e;
            case CHEST9X6 -> Containers.f;
            case CHEST3X3 -> Containers.g;
            case ANVIL -> Containers.h;
            case BEACON -> Containers.i;
            case BLAST_FURNACE -> Containers.j;
            case BREWING_STAND -> Containers.k;
            case CRAFTING -> Containers.l;
            case ENCHANTMENT -> Containers.m;
            case FURNACE -> Containers.n;
            case GRINDSTONE -> Containers.o;
            case HOPPER -> Containers.p;
            case LECTERN -> Containers.q;
            case LOOM -> Containers.r;
            case MERCHANT -> Containers.s;
            case SMOKER -> Containers.v;
            case CARTOGRAPHY -> Containers.w;
            case STONECUTTER ->  Containers.x;
        }, IChatBaseComponent.a(s));
    }

    /**
     * Getting Items packet
     * @param i container id
     * @param itemStacks itemstacks
     * @return {@link cz.lorvivex.blibs.spigot.nms.NmsAdapter NmsAdapter} setSlots packet
     */
    @Override
    public Object PacketPlayOutWindowItems(int i, List<org.bukkit.inventory.ItemStack> itemStacks) {
        // The list keeps the same order and size as the input. This keeps the slot positions the
        // caller gave.
        NonNullList<net.minecraft.world.item.ItemStack> ForpacketCrap = NonNullList.a();
        net.minecraft.world.item.ItemStack air = net.minecraft.world.item.ItemStack.b;

        for (org.bukkit.inventory.ItemStack itemStack : itemStacks)
        {
            // A null Bukkit stack becomes the ItemStack.b constant rather than a null entry. Any
            // other stack is converted with asNMSCopy, so later changes to the Bukkit stack do not
            // reach the packet.
            if (itemStack == null) ForpacketCrap.add(air);
            else ForpacketCrap.add(CraftItemStack.asNMSCopy(itemStack));
        }

        // Only the window id comes from the caller. The second and fourth arguments are fixed
        // here.
        return new PacketPlayOutWindowItems(i, 0, ForpacketCrap, net.minecraft.world.item.ItemStack.b);
    }

    @Override
    public WindowClick PacketPlayInWindowClick(Player player, Object object) {
        // Any other packet type returns null, so callers must check for null before using the
        // result.
        if (object instanceof PacketPlayInWindowClick packetIn) {
            // Player's currently open container
            Container container = getPlayer(player).bV;

            //Window click details
            int slot = packetIn.c();
            // This is the raw key value. It is range-checked only in the hotbar branch below.
            int key = packetIn.d();
            InventoryClickType type = packetIn.g();

            // This defaults to the stack carried in the packet. It is replaced below when the
            // clicked slot can be looked up in the open container.
            net.minecraft.world.item.ItemStack current = packetIn.e();

            //Get Current data
            if (!type.equals(InventoryClickType.e) && slot > -1 && slot < container.i.size()) {

                // The container lookup runs only for a slot index inside the container, so
                // negative slots and out-of-range slots keep the packet's own stack. It is also
                // skipped for click type InventoryClickType.e.
                current = container.b(slot).e();
            }

            //Item in the hotbar slot used by a number key swap
            net.minecraft.world.item.ItemStack topOfHotbar = net.minecraft.world.item.ItemStack.b;

            // This runs only for InventoryClickType.c with a key from 0 to 8. Any other click
            // leaves topOfHotbar as ItemStack.b.
            if (type.equals(InventoryClickType.c) && key >= 0 && key < 9) {

                // Number keys 0 to 8 map onto the last nine slots of the open container. For
                // example, with 63 slots, key 2 gives slot 63 - 9 + 2 = 56. The player's own
                // inventory container ends with the off-hand slot, after the hotbar.
                int hotbar = container.i.size() - (container instanceof ContainerPlayer ? 10 : 9) + key;
                // This guards containers with fewer slots than the offset. For example, a
                // container of 5 slots with key 0 gives 5 - 9 + 0 = -4, which is skipped.
                if (hotbar >= 0 && hotbar < container.i.size()) {
                    topOfHotbar = container.i.get(hotbar).e();
                }
            }

            // The click type is passed as its ordinal, so consumers depend on the declaration
            // order of InventoryClickType. All three stacks are converted to Bukkit copies.
            return new WindowClick(slot, key, type.ordinal(), CraftItemStack.asBukkitCopy(packetIn.e()), CraftItemStack.asBukkitCopy(current),
                    CraftItemStack.asBukkitCopy(topOfHotbar));
        } else {
            return null;
        }
    }

    /**
     * Getting close packet
     * @param id inventory ID
     * @return {@link cz.lorvivex.blibs.spigot.nms.NmsAdapter NmsAdapter} close packet
     */
    @Override
    public Object PacketPlayOutCloseWindow(int id){
        return new PacketPlayOutCloseWindow(id);
    }

    @Override
    public Object PacketPlayOutSpawnEntityLiving(Object o){
        // Casts to EntityLiving, so any other object throws ClassCastException. The returned
        // packet comes straight from the entity's S() method.
        return ((EntityLiving)o).S();
    }

    @Override
    public ItemPacket Item(Location location, org.bukkit.inventory.ItemStack itemStack){
        // Builds the item entity in the location's world at its exact coordinates, from an NMS
        // copy of the given stack.
        EntityItem item = new EntityItem( ((CraftWorld) location.getWorld()).getHandle(), location.getX(), location.getY(), location.getZ(), CraftItemStack.asNMSCopy(itemStack));
        item.e(true);

        // Bundles the results of S() and ae() with the entity itself. ItemPickup casts its
        // argument back to EntityItem, which matches the entity kept here.
        return new ItemPacket(item.S(), item.ae(), item);
    }

    @Override
    public Object ItemPickup(Player player, Object o) {
        EntityItem item = (EntityItem) o;
        // A null argument casts without error, so this check returns null before any entity method
        // is called.
        if (item == null) return null;

        // The collector is the given player's handle. The last argument is read from the item's
        // own stack.
        return new PacketPlayOutCollect(item.ae(), getPlayer(player).ae(), item.h().J());
    }

    @Override
    public Object PacketPlayOutEntityEquipment(int i, org.bukkit.inventory.ItemStack[] stacks) {
        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> ClientItemStack = new ArrayList<>();
        int n = 0;

        // Slots are visited in EnumItemSlot declaration order, and each one reads stacks at the
        // same position. For example, the third slot reads stacks[2], so the array needs at least
        // as many entries as EnumItemSlot has constants.
        for (EnumItemSlot slot : EnumItemSlot.values()) {
            net.minecraft.world.item.ItemStack nmsItemStack = CraftItemStack.asNMSCopy(stacks[n]);

            // Slots whose conversion yields null are left out of the packet, but n still advances
            // so later slots stay aligned with their array entries.
            if (nmsItemStack == null) {
                n++;
            } else {
                ClientItemStack.add(new Pair<>(slot, nmsItemStack));
                n++;
            }
        }

        return new PacketPlayOutEntityEquipment(i, ClientItemStack);
    }

    /**
     * Getting metadata packet
     * @param i entityID
     * @param o object of entity
     * @param b forceUpdate
     * @param player {@link org.bukkit.entity.Player Player}
     * @return {@link cz.lorvivex.blibs.spigot.nms.NmsAdapter NmsAdapter} metadata object packet
     */
    @Override
    public Object PacketPlayOutEntityMetadata(int i, Object o, boolean b, Player player) {
        // Builds the packet from the entity's ai() data with b as the third argument. The player
        // parameter is not read.
        return new PacketPlayOutEntityMetadata(i, ((Entity)o).ai(), b);
    }

    @Override
    public Object PacketPlayOutTileEntityData(Location location, String[] lines) {
        // Only blocks whose state is a CraftSign produce a packet. Any other block returns null.
        if (location.getBlock().getState() instanceof CraftSign sign)
        {
            // The block entity is built from the location's coordinates and the sign's handle. It
            // is used only to produce the packet.
            TileEntitySign tileSign = new TileEntitySign(new BlockPosition(location.getX(), location.getY(), location.getZ()), sign.getHandle());

            // Exactly four lines are read, so lines must have at least four entries. Each string
            // may convert to several components, and only the first one is kept.
            for (int i = 0; i < 4; i++)
            {
                tileSign.a(i, CraftChatMessage.fromString(lines[i])[0]);
            }

            return tileSign.c();
        } else return null;
    }

    @Override
    public ArmorStandInteract ArmorStand(World world, double x, double y, double z) {
        // Creates the stand in the world's handle at the given coordinates and pairs it with its
        // ae() value for the caller.
        EntityArmorStand stand = new EntityArmorStand(((CraftWorld)world).getHandle(), x, y, z);
        return new ArmorStandInteract(stand, stand.ae());
    }

    @Override
    public void setArmorStand(Object entity, PropsArmorStand props, Object setting) {

        // Casts the entity to EntityArmorStand, so any other entity throws ClassCastException.
        EntityArmorStand stand = (EntityArmorStand) entity;

        // The type of setting depends on the property. Boolean properties need a Boolean, NAME
        // needs a String, and the pose properties need a float array passed through rot. A
        // mismatch throws ClassCastException.
        switch (props) {

            case ARMS -> stand.r((boolean) setting);
            case BASE_PLATE -> stand.s((boolean) setting);
            case SMALL -> stand.a((boolean) setting);
            case MARKER -> stand.t((boolean) setting);
            case INVISIBLE -> stand.j((boolean) setting);
            case NAME_VISIBLE -> stand.n((boolean) setting);
            case GLOW -> stand.i((boolean) setting);
            case NAME -> stand.a(IChatBaseComponent((String) setting));
            case HEAD_POSE -> stand.a(rot((float[]) setting));
            case BODY_POSE -> stand.b(rot((float[]) setting));
            case LEFT_ARM_POSE -> stand.c(rot((float[]) setting));
            case RIGHT_ARM_POSE -> stand.d(rot((float[]) setting));
            case LEFT_LEG_POSE -> stand.e(rot((float[]) setting));
            case RIGHT_LEG_POSE -> stand.f(rot((float[]) setting));
        }
    }

    @Override
    public UseEntity PacketPlayInUseEntity(Object packet)
    {
        if (packet instanceof PacketPlayInUseEntity packetIn)
        {
            // Only the action type PacketPlayInUseEntity.b.c is handled. Every other action falls
            // through to null.
            if (packetIn.getActionType().equals(PacketPlayInUseEntity.b.c))
            {
                // Contains the EnumHand and Vec3D
                final Object[] objects = new Object[2];

                // Gets the enum hand and vector
                packetIn.a(new PacketPlayInUseEntity.c()
                {
                    public void a(EnumHand enumhand)
                    {
                        // Do nothing
                    }

                    public void a(EnumHand enumDir, Vec3D v3d) 
                    {
                        objects[0] = enumDir;
                        objects[1] = v3d;
                    }

                    public void a() {
                        // Do nothing
                    }
                });

                // A result is produced only when the stored hand equals EnumHand.a. Any other hand
                // returns null.
                if (objects[0].equals(EnumHand.a))
                {
                    Vec3D v3d = (Vec3D) objects[1];
                    // The vector's b, c and d fields are narrowed from double to float for
                    // Vector3f.
                    return new UseEntity(packetIn.getEntityId(), packetIn.b(), new Vector3f((float) v3d.b, (float) v3d.c, (float) v3d.d));
                }
            }
        }
        return null;
    }

    /**
     * Packet testing 
     * @param player {@link org.bukkit.entity.Player Player}
     * @param packet packet for testing
     * @return return always TRUE
     */
    @Override
    public boolean testPacket(Player player, Object packet)
    {
        // The packet and player are ignored, so every call passes.
        return true;
    }

    public EntityPlayer getPlayer(Player player){
        // The cast requires a CraftPlayer, and the handle it returns is what most methods here
        // work on.
        return ((CraftPlayer)player).getHandle();
    }


    /**
     * Getting next container ID
     * @param player {@link org.bukkit.entity.Player Player}
     * @return next container ID
     */
    @Override
    public int nextContainer(Player player){
        // Each call asks the player handle for a new container id, so ids should be taken once per
        // window and reused for its open, items and close packets.
        return getPlayer(player).nextContainerCounter();
    }

    /**
     * Getting Channel
     * @param player {@link org.bukkit.entity.Player Player}
     * @return channel of the player's NetworkManager
     */
    @Override
    public Object getChannel(Player player) {
        // Reads field m from the same connection object that getConnection returns.
        return getPlayer(player).b.a().m;
    }

    /**
     * Getting connection object
     * @param player {@link org.bukkit.entity.Player Player}
     * @return {@link cz.lorvivex.blibs.spigot.nms.NmsAdapter NmsAdapter} NetworkManager
     */
    @Override
    public Object getConnection(Player player) {
        return getPlayer(player).b.a();
    }

    /**
     * Sending packet
     * @param player {@link org.bukkit.entity.Player Player}
     * @param packet {@link cz.lorvivex.blibs.spigot.nms.NmsAdapter NmsAdapter} packet
     */
    @Override
    public void sendPacket(Player player, Object packet){
        // Objects that are not server packets are silently dropped, so a null from a builder above
        // is also ignored here.
        if (packet instanceof Packet<?>)
            getPlayer(player).b.a((Packet<?>) packet);
    }

    /**
     * Getting ID of entity
     * @param packet entity
     * @return ID entity
     */
    @Override
    public int getId(Object packet)
    {
        // The argument must be an Entity despite its name. The value comes from ae(), the same
        // call used for the ids placed in ItemPacket and ArmorStandInteract.
        return ((Entity)packet).ae();
    }

    @Override
    public void sendParticle(Player player, Object particle, Location location, int count, double offsetX,
            double offsetY, double offsetZ, double speed, CParticleData data) {
        Particle.DustOptions dustOptions = null;
        if (data != null) {
            // For NoteOptions, the three offsets are replaced by the note values, so the offsets
            // passed in are discarded.
            if (data instanceof CParticleData.NoteOptions)
            {
                CParticleData.NoteOptions n = (CParticleData.NoteOptions) data;
                offsetX = n.getValueX();
                offsetY = n.getValueY();
                offsetZ = n.getValueZ();
            }
            // This check is separate from the note check. A RedstoneOptions value builds dust
            // options from its RGB and size, while every other case passes null as the data.
            if (data instanceof CParticleData.RedstoneOptions)
            {
                CParticleData.RedstoneOptions ro = (CParticleData.RedstoneOptions) data;
                dustOptions = new Particle.DustOptions(Color.fromRGB(ro.getRed(), ro.getGreen(), ro.getBlue()), ro.getSize());
            }
        }
        // The particle must be a Bukkit Particle enum value, or the cast fails.
        player.spawnParticle((Particle) particle, location.getX(), location.getY(), location.getZ(),
                count, offsetX, offsetY, offsetZ, speed, dustOptions);
    }

    @Override
    public Object createPacketPlayOutEntityDestroy(int... entityIds) {
        return new PacketPlayOutEntityDestroy(entityIds);
    }

    /**
     * Create a new entity teleport packet.
     *
     * @param entityId Entity's ID.
     * @param location Location of the teleport.
     * @param onGround Is entity on ground.
     * @return A new nms packet.
     */
    @Override
    public Object createPacketPlayOutEntityTeleport(int entityId, @NonNull Location location, boolean onGround) {
        if (location == null) {
            throw new NullPointerException("location is marked non-null but is null");
        } else {
            // Clearing resets the buffer's read and write positions, so the new packet starts at
            // its first byte and does not pick up leftover bytes.
            this.serializer.clear();
            // The write order must match the order in which the packet constructor reads: entity
            // id, x, y, z, yaw, pitch, then the on-ground flag.
            this.serializer.d(entityId);
            this.serializer.writeDouble(location.getX());
            this.serializer.writeDouble(location.getY());
            this.serializer.writeDouble(location.getZ());
            // Angles are scaled so that 360 degrees maps to 256 steps and then cut to a byte. For
            // example, a yaw of 90 gives 64, and a yaw of 270 gives 192, which is stored as the
            // byte -64.
            this.serializer.writeByte( (byte) (int) (location.getYaw() * 256.0F / 360.0F));
            this.serializer.writeByte( (byte) (int) (location.getPitch() * 256.0F / 360.0F));
            this.serializer.writeBoolean(onGround);
            return new PacketPlayOutEntityTeleport(this.serializer);
        }
    }

    /**
     * Create a new entity metadata packet.
     *
     * @param entityId    Entity's ID.
     * @param objects    Datawatcher entries to serialize; other objects are ignored.
     * @return A new nms packet.
     */
    @Override
    public Object createPacketPlayOutEntityMetadata(int entityId, Object... objects) {
        // Wraps the varargs in a list and delegates, so the filtering below applies to this path
        // as well.
        return createPacketPlayOutEntityMetadata(entityId, Arrays.asList(objects));
    }

    /**
     * Create a new entity metadata packet.
     *
     * @param entityId           Entity's ID.
     * @param datawatcherItems Datawatcher entries to serialize.
     * @return A new nms packet.
     */
    @Override
    public Object createPacketPlayOutEntityMetadata(int entityId, @NonNull List<Object> datawatcherItems) {
        if (datawatcherItems == null) {
            throw new NullPointerException("datawatcherItems is marked non-null but is null");
        } else {
            // Objects that are not DataWatcher.Item are dropped without error, and the remaining
            // entries keep their order.
            List<DataWatcher.Item<?>> watchableObjects = datawatcherItems.stream().filter((o) -> {
                return o instanceof DataWatcher.Item;
            }).map((o) -> {
                return (DataWatcher.Item<?>) o;
            }).collect(Collectors.toList());
            // This clears the same shared serializer as the teleport builder, so the entity id is
            // written first and the entries follow it.
            this.serializer.clear();
            this.serializer.d(entityId);
            DataWatcher.a(watchableObjects, this.serializer);
            return new PacketPlayOutEntityMetadata(this.serializer);
        }
    }

    private net.minecraft.core.Vector3f rot(float[] floats) {
        net.minecraft.core.Vector3f rotations;
        // Only an array of exactly three floats is used, as x, y, z. For example, {10, 0, -5}
        // gives (10, 0, -5). Any other length gives a zero rotation rather than an error.
        if (floats.length == 3){
            rotations = new net.minecraft.core.Vector3f(floats[0], floats[1], floats[2]);
        } else {
            rotations = new net.minecraft.core.Vector3f(0, 0, 0);
        }
        return rotations;
    }
}
