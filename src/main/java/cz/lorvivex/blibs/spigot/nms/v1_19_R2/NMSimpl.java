/*
 * Implements NmsAdapter on the server's internal classes. It turns plugin-level values (Bukkit
 * players, locations, item stacks, library enums) into server packets and entities, and reads
 * incoming click and entity-use packets back into the library's own container objects. Most
 * builders return the packet as a plain Object for the caller to pass to sendPacket, which
 * forwards only real Packet instances, so a null or foreign object is dropped there. Entities made
 * by Item and ArmorStand come back paired with their ah() value, the same value getId reads. The
 * teleport and metadata builders share one byte buffer and clear it before writing, so each packet
 * is built from the buffer before the next of those calls clears it.
 */
package cz.lorvivex.blibs.spigot.nms.v1_19_R2;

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
import org.bukkit.craftbukkit.v1_19_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R2.block.CraftSign;
import org.bukkit.craftbukkit.v1_19_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R2.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_19_R2.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class NMSimpl implements NmsAdapter {
    /**
     * One reusable write buffer shared by createPacketPlayOutEntityTeleport and
     * createPacketPlayOutEntityMetadata; each clears it first so bytes from the previous packet
     * are not carried into the next.
     */
    @NonNull
    private final PacketDataSerializer serializer = new PacketDataSerializer(Unpooled.buffer());

    private IChatBaseComponent IChatBaseComponent(String text) {
        return CraftChatMessage.fromStringOrNull(text);
    }

    /**
     * Maps each listed PacketGUIType to a Containers constant by a fixed switch and wraps it with
     * the container id and title into an open-window packet.
     */
    @Override
    public Object PacketPlayOutOpenWindow(int containerId, PacketGUIType type, String text) {
        Containers containerType;
        switch (type) {
            case CHEST9X1: containerType = Containers.a; break;
            case CHEST9X2: containerType = Containers.b; break;
            case CHEST9X3: containerType = Containers.c; break;
            case CHEST9X4: containerType = Containers.d; break;
            case CHEST9X5: containerType = Containers.e; break;
            case CHEST9X6: containerType = Containers.f; break;

            case CHEST3X3: containerType = Containers.g; break;
            case ANVIL: containerType = Containers.h; break;
            case BEACON: containerType = Containers.i; break;
            case BLAST_FURNACE: containerType = Containers.j; break;
            case BREWING_STAND: containerType = Containers.k; break;
            case CRAFTING: containerType = Containers.l; break;
            case ENCHANTMENT: containerType = Containers.m; break;
            case FURNACE: containerType = Containers.n; break;
            case GRINDSTONE: containerType = Containers.o; break;
            case HOPPER: containerType = Containers.p; break;
            case LECTERN: containerType = Containers.q; break;
            case LOOM: containerType = Containers.r; break;

            case MERCHANT: containerType = Containers.s; break;
            case SMOKER: containerType = Containers.v; break;
            case CARTOGRAPHY: containerType = Containers.w; break;
            case STONECUTTER: containerType = Containers.x; break;
            // Any PacketGUIType value not listed above reaches this branch and throws instead of
            // opening a window of the wrong kind.
            default: throw new IncompatibleClassChangeError();
        }

        // Followed by a dot, IChatBaseComponent here names the server class and its static b, not
        // the private helper method of the same name.
        return new PacketPlayOutOpenWindow(containerId, containerType, IChatBaseComponent.b(text));
    }

    @Override
    public Object PacketPlayOutWindowItems(int containerId, List<ItemStack> list) {
        // Builds one entry per input element, in order, so list index i fills window slot i.
        NonNullList<net.minecraft.world.item.ItemStack> itemStacks = NonNullList.a();
        net.minecraft.world.item.ItemStack air = net.minecraft.world.item.ItemStack.b;

        for(ItemStack stack : list) {
            // A null stack becomes the ItemStack.b constant rather than being skipped, which keeps
            // later items in their slots; for example [sword, null, apple] still puts the apple in
            // slot 2.
            if(stack == null){
                itemStacks.add(air);
                continue;
            }
            itemStacks.add(CraftItemStack.asNMSCopy(stack));
        }

        // The extra arguments are fixed: 0, and the ItemStack.b constant as the last item.
        return new PacketPlayOutWindowItems(containerId, 0, itemStacks, net.minecraft.world.item.ItemStack.b);
    }

    @Override
    public WindowClick PacketPlayInWindowClick(Player player, Object packet) {
        // Any other packet type yields null, so callers must check the result.
        if(packet instanceof PacketPlayInWindowClick clickPacket){
            Container menu = getPlayer(player).bU;

            int slot = clickPacket.c();
            int button = clickPacket.d();
            InventoryClickType clickType = clickPacket.g();

            net.minecraft.world.item.ItemStack current;
            // Reads the item from the player's current menu only when the click type is not
            // InventoryClickType.e and the slot is a valid index; otherwise, for example for slot
            // -999, it falls back to the item carried in the packet.
            if (!clickType.equals(InventoryClickType.e) && slot > -1 && slot < menu.i.size()) {
                current = menu.b(slot).e();
            } else {
                current = clickPacket.e();
            }

            net.minecraft.world.item.ItemStack swapTop = net.minecraft.world.item.ItemStack.b;
            // Only a click of type InventoryClickType.c with button 0 to 8 looks up a second slot;
            // every other click leaves swapTop as the ItemStack.b constant.
            if (clickType.equals(InventoryClickType.c) && button < 9) {
                // The index counts back from the end of the slot list. For example, with 45 slots
                // and button 3 it is 45 - 9 + 3 = 39. The player's own inventory menu ends with
                // the off-hand slot, after the hotbar.
                int hotkey = menu.i.size() - (menu instanceof ContainerPlayer ? 10 : 9) + button;
                swapTop = menu.i.get(hotkey).e();
            }

            // The click type is passed as its enum ordinal, so WindowClick consumers depend on
            // InventoryClickType's declaration order.
            return new WindowClick(slot,
                    button,
                    clickType.ordinal(),
                    CraftItemStack.asBukkitCopy(clickPacket.e()),
                    CraftItemStack.asBukkitCopy(current),
                    CraftItemStack.asBukkitCopy(swapTop)
            );
        }
        return null;
    }

    @Override
    public Object PacketPlayOutCloseWindow(int id) {
        return new PacketPlayOutCloseWindow(id);
    }

    /**
     * The argument must be an EntityLiving, or the cast throws ClassCastException; the packet
     * comes from the entity's own T().
     */
    @Override
    public Object PacketPlayOutSpawnEntityLiving(Object entity) {
        return ((EntityLiving) entity).T();
    }

    @Override
    public ItemPacket Item(Location location, ItemStack itemStack) {
        // Creates the item entity in the server world behind the location's Bukkit world, at its
        // exact coordinates, holding a server copy of the stack.
        EntityItem entity = new EntityItem(
                ((CraftWorld)location.getWorld()).getHandle(),
                location.getX(),
                location.getY(),
                location.getZ(),
                CraftItemStack.asNMSCopy(itemStack)
        );
        entity.e(true);

        // Bundles the entity's T() result, its ah() value and the entity itself so later calls
        // such as ItemPickup can reuse the object.
        return new ItemPacket(entity.T(),entity.ah(), entity);
    }

    @Override
    public Object ItemPickup(Player player, Object object) {
        EntityItem entity = (EntityItem) object;
        // A null entity gives no packet instead of failing on the cast result.
        if(entity == null) return null;

        // The collect packet pairs the item's ah() with the player's ah() and takes its last value
        // from the item entity's i().K().
        return new PacketPlayOutCollect(entity.ah(),getPlayer(player).ah(),entity.i().K());
    }

    @Override
    public Object PacketPlayOutEntityEquipment(int id, ItemStack[] stacks) {
        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> list = new ArrayList<>();

        int i = 0;
        // Pairs slots with the array by position in EnumItemSlot declaration order, so stacks
        // needs at least as many entries as there are slots or indexing throws.
        for(EnumItemSlot slot : EnumItemSlot.values()){
            net.minecraft.world.item.ItemStack stack = CraftItemStack.asNMSCopy(stacks[i++]);

            // Slots whose converted stack is null are left out of the packet.
            if(stack != null){
                list.add(new Pair(slot, stack));
            }
        }

        return new PacketPlayOutEntityEquipment(id, list);
    }

    /**
     * Builds no packet: it asks the tracker entity's al() object to refresh for this player and
     * returns null, which sendPacket then ignores.
     */
    @Override
    public Object PacketPlayOutEntityMetadata(int id, Object tracker, boolean forceUpdateAll, Player player) {
        ((Entity)tracker).al().refresh(getPlayer(player));
        return null;
    }

    @Override
    public Object PacketPlayOutTileEntityData(Location location, String[] list) {
        // Only a block whose state is a CraftSign gets a packet; any other block yields null.
        if(location.getBlock().getState() instanceof CraftSign<?> sign){
            TileEntitySign tileEntitySign = new TileEntitySign(
                    new BlockPosition(location.getX(),location.getY(),location.getZ()),
                    sign.getHandle());

            // Exactly four lines are written, so list needs at least four entries; each line uses
            // the first component that fromString produces.
            for (int i = 0; i < 4; i++) {
                tileEntitySign.a(i, CraftChatMessage.fromString(list[i])[0]);
            }

            // The packet is taken from a fresh sign tile entity built at the block position with
            // the sign's handle, not from the world's own tile entity.
            return tileEntitySign.f();
        }

        return null;
    }

    @Override
    public ArmorStandInteract ArmorStand(World world, double x, double y, double z) {
        EntityArmorStand stand = new EntityArmorStand(((CraftWorld)world).getHandle(), x,y,z);
        return new ArmorStandInteract(stand, stand.ah());
    }

    @Override
    public void setArmorStand(Object stand, PropsArmorStand type, Object value) {
        // The value must match the property: Boolean for flags, float[] for poses and String for
        // NAME, or the cast throws ClassCastException.
        EntityArmorStand armorStand = (EntityArmorStand) stand;
        switch (type){
            case ARMS: armorStand.r((Boolean) value); break;
            case BASE_PLATE: armorStand.s((Boolean) value); break;
            case SMALL: armorStand.a((Boolean) value); break;
            case MARKER: armorStand.t((Boolean) value); break;
            case NAME_VISIBLE: armorStand.n((Boolean) value); break;
            case INVISIBLE: armorStand.j((Boolean) value); break;
            case GLOW: armorStand.i((Boolean) value); break;
            // Pose arrays pass through rot, so any array whose length is not 3 sets the pose to
            // (0, 0, 0).
            case HEAD_POSE: armorStand.a(rot((float[]) value)); break;
            case BODY_POSE: armorStand.b(rot((float[]) value)); break;
            case LEFT_ARM_POSE: armorStand.c(rot((float[]) value)); break;
            case RIGHT_ARM_POSE: armorStand.d(rot((float[]) value)); break;
            case LEFT_LEG_POSE: armorStand.e(rot((float[]) value)); break;
            case RIGHT_LEG_POSE: armorStand.f(rot((float[]) value)); break;
            case NAME: armorStand.b(IChatBaseComponent((String) value)); break;
        }
    }

    @Override
    public UseEntity PacketPlayInUseEntity(Object packet) {
        // Only packets whose action type equals PacketPlayInUseEntity.b.c are handled; anything
        // else returns null.
        if(packet instanceof PacketPlayInUseEntity play && play.getActionType().equals(PacketPlayInUseEntity.b.c)) {
            // A two-element array lets the anonymous handler store the hand and vector, since
            // captured locals must be effectively final.
            Object[] objects = new Object[2];
            play.a(new PacketPlayInUseEntity.c() {
                public void a(EnumHand enumhand) {
                }

                // Only this two-argument callback records data; the other two callbacks leave the
                // array untouched.
                public void a(EnumHand enumhand, Vec3D vec3d) {
                    objects[0] = enumhand;
                    objects[1] = vec3d;
                }

                public void a() {
                }
            });

            // Only a hand equal to EnumHand.a produces a result.
            if (objects[0].equals(EnumHand.a)) {
                Vec3D v = (Vec3D) objects[1];
                // The vector's double fields c, d and e are narrowed to float for the library's
                // Vector3f.
                return new UseEntity(play.getEntityId(), play.b(), new Vector3f((float)v.c, (float) v.d, (float)v.e));
            }
        }
        return null;
    }

    @Override
    public boolean testPacket(Player player, Object packet){
        // Every packet passes this check for this server version.
        return true;
    }

    private EntityPlayer getPlayer(Player player){
        // Expects a CraftPlayer; any other Player implementation fails the cast.
        return ((CraftPlayer)player).getHandle();
    }

    @Override
    public int nextContainer(Player player) {
        return getPlayer(player).nextContainerCounter();
    }

    @Override
    public Object getChannel(Player player) {
        // Reads field m from the same object getConnection returns.
        return getPlayer(player).b.a().m;
    }

    @Override
    public Object getConnection(Player player) {
        return getPlayer(player).b.a();
    }

    @Override
    public void sendPacket(Player player, Object packet) {
        // Objects that are not server packets, including null, are skipped without error.
        if(packet instanceof Packet<?> nmsPacket)
            getPlayer(player).b.a(nmsPacket);
    }

    @Override
    public int getId(Object entity) {
        return ((Entity)entity).ah();
    }

    @Override
    public void sendParticle(Player player, Object particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double speed, CParticleData data) {
        // Stays null unless redstone options are given, so most particles are spawned without
        // extra data.
        Particle.DustOptions options = null;
        if (data != null) {
            // Note options replace the caller's offsets with their own x, y and z values.
            if (data instanceof CParticleData.NoteOptions noteOptions) {
                offsetX = noteOptions.getValueX();
                offsetY = noteOptions.getValueY();
                offsetZ = noteOptions.getValueZ();
            }
            if (data instanceof CParticleData.RedstoneOptions redstoneOptions) {
                options = new Particle.DustOptions(
                        Color.fromRGB(redstoneOptions.getRed(), redstoneOptions.getGreen(), redstoneOptions.getBlue()),
                        redstoneOptions.getSize());
            }
        }
        // Sent through Bukkit to this player only; particle must be a Bukkit Particle or the cast
        // fails.
        player.spawnParticle((Particle) particle, location.getX(), location.getY(), location.getZ(), count, offsetX, offsetY, offsetZ, speed, options);
    }

    @Override
    public Object createPacketPlayOutEntityDestroy(int... entityIds) {
        return new PacketPlayOutEntityDestroy(entityIds);
    }

    @Override
    public Object createPacketPlayOutEntityTeleport(int entityId, @NonNull Location location, boolean onGround) {
        // Explicit null check with the same message that a generated non-null check would produce.
        if (location == null) {
            throw new NullPointerException("location is marked non-null but is null");
        } else {
            // Writes fields in the order the packet constructor reads them: entity id, x, y, z as
            // doubles, yaw, pitch, on-ground flag.
            this.serializer.clear();
            this.serializer.d(entityId);
            this.serializer.writeDouble(location.getX());
            this.serializer.writeDouble(location.getY());
            this.serializer.writeDouble(location.getZ());
            // Angles in degrees become 1/256 turns: yaw 90 gives 90 * 256 / 360 = 64, and yaw 270
            // gives 192, which the byte cast stores as -64.
            this.serializer.writeByte((byte)((int)(location.getYaw() * 256.0F / 360.0F)));
            this.serializer.writeByte((byte)((int)(location.getPitch() * 256.0F / 360.0F)));
            this.serializer.writeBoolean(onGround);
            // The packet is built from the buffer immediately, before another call can clear it.
            return new PacketPlayOutEntityTeleport(this.serializer);
        }
    }

    @Override
    public Object createPacketPlayOutEntityMetadata(int entityId, Object... objects) {
        // Varargs form: wraps the items in a list and uses the list overload.
        return createPacketPlayOutEntityMetadata(entityId, Arrays.asList(objects));
    }

    @Override
    public Object createPacketPlayOutEntityMetadata(int entityId, @NonNull List<Object> datawatcherItems) {
        if (datawatcherItems == null) {
            throw new NullPointerException("datawatcherItems is marked non-null but is null");
        } else {
            // Items that are not DataWatcher.b are dropped silently, so passing only other objects
            // yields a packet with just the id and end marker.
            List<DataWatcher.b<?>> watchableObjects = datawatcherItems.stream().filter((o) -> {
                return o instanceof DataWatcher.b;
            }).map((o) -> {
                return (DataWatcher.b)o;
            }).collect(Collectors.toList());
            this.serializer.clear();
            this.serializer.d(entityId);

            for (DataWatcher.b<?> dataValue : watchableObjects) {
                // Each data value writes its own bytes into the shared buffer after the entity id,
                // in list order.
                dataValue.a(this.serializer);
            }

            // end-of-metadata marker
            this.serializer.writeByte(255);
            return new PacketPlayOutEntityMetadata(this.serializer);
        }
    }

    private net.minecraft.core.Vector3f rot(float[] floats){
        // Any array not of length 3 falls back to a zero rotation instead of throwing.
        if(floats.length == 3)
            return new net.minecraft.core.Vector3f(floats[0],floats[1],floats[2]);
        return new net.minecraft.core.Vector3f(0,0,0);
    }
}
