/*
 * Implements the NmsAdapter bridge by turning Bukkit-side values such as players, locations, item
 * stacks and library enums into server packets and entity objects, and by reading incoming
 * window-click and entity-use packets back into the library's own container types. Most builders
 * return their packet as a plain Object, which callers pass to sendPacket, and that method
 * delivers only server Packet instances to the player's connection. Item and ArmorStand create
 * entities without adding them to a world and return them together with their ids for later calls.
 * The teleport and metadata builders share one serializer buffer, and each clears it before
 * writing.
 */
package cz.lorvivex.blibs.spigot.nms.v1_20_R1;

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
import java.util.Iterator;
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
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.entity.TileEntitySign;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R1.block.CraftSign;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_20_R1.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unchecked")
public class NMSimpl implements NmsAdapter {

    /**
     * Shared by createPacketPlayOutEntityTeleport and createPacketPlayOutEntityMetadata. Each
     * clears it and writes its fields in order before handing it to the packet constructor, so the
     * buffer only ever holds the latest packet's bytes.
     */
    private @NonNull final PacketDataSerializer serializer = new PacketDataSerializer(Unpooled.buffer());

    /**
     * Converts legacy-formatted text to a chat component. Only the armor stand NAME property uses
     * it.
     */
    private IChatBaseComponent chatComponent(String text) {
        return CraftChatMessage.fromStringOrNull(text);
    }

    @Override
    public Object PacketPlayOutOpenWindow(int windowId, PacketGUIType type, String title){

        // Each library GUI type gets one server menu constant. A type with no case here reaches
        // default and throws IncompatibleClassChangeError instead of producing a packet.
        Containers<?> containers;
        switch (type) {
            case CHEST9X1 ->            containers = Containers.a;
            case CHEST9X2 ->            containers = Containers.b;
            case CHEST9X3 ->            containers = Containers.c;
            case CHEST9X4 ->            containers = Containers.d;
            case CHEST9X5 ->            containers = Containers.e;
            case CHEST9X6 ->            containers = Containers.f;
            case CHEST3X3 ->            containers = Containers.g;
            case ANVIL ->               containers = Containers.h;
            case BEACON ->              containers = Containers.i;
            case BLAST_FURNACE ->       containers = Containers.j;
            case BREWING_STAND ->       containers = Containers.k;
            case CRAFTING ->            containers = Containers.l;
            case ENCHANTMENT ->         containers = Containers.m;
            case FURNACE ->             containers = Containers.n;
            case GRINDSTONE ->          containers = Containers.o;
            case HOPPER ->              containers = Containers.p;
            case LECTERN ->             containers = Containers.q;
            case LOOM ->                containers = Containers.r;
            case MERCHANT ->            containers = Containers.s;
            case SMOKER ->              containers = Containers.v;
            case CARTOGRAPHY ->         containers = Containers.w;
            case STONECUTTER ->         containers = Containers.x;
            default ->                  throw new IncompatibleClassChangeError();
        }

        return new PacketPlayOutOpenWindow(windowId, containers, IChatBaseComponent.b(title));
    }

    @Override
    public Object PacketPlayOutWindowItems(int windowId, List<ItemStack> list) {
        // The result keeps one entry per input element, in list order. A null element becomes the
        // empty stack, and every other element is converted to a server stack copy.
        NonNullList<net.minecraft.world.item.ItemStack> itemStacks = NonNullList.a();
        net.minecraft.world.item.ItemStack air = net.minecraft.world.item.ItemStack.b;
        for (ItemStack itemStack : list){
            if (itemStack == null) itemStacks.add(air);
            else itemStacks.add(CraftItemStack.asNMSCopy(itemStack));
        }

        // The second argument is passed as 0, and the last argument reuses the same empty stack.
        return new PacketPlayOutWindowItems(windowId, 0, itemStacks, air);
    }

    @Override
    public @Nullable WindowClick PacketPlayInWindowClick(Player player, Object object) {
        // Anything other than a window-click packet returns null. Otherwise the result reports the
        // slot, the button, the click-type ordinal and three stacks.
        if (object instanceof PacketPlayInWindowClick clickPacket){
            Container container = this.getPlayer(player).bR;
            int slot = clickPacket.c(), button = clickPacket.d();
            InventoryClickType clickType = clickPacket.g();
            // current starts equal to carry. It is replaced by the slot's stack only when the
            // click type is not InventoryClickType.e and slot is a valid index. For example, slot
            // -999, or slot 100 in a 63-entry list, keeps carry.
            net.minecraft.world.item.ItemStack carry = clickPacket.e(),
                    current = carry;
            if (!clickType.equals(InventoryClickType.e) && slot > -1 && slot < container.i.size()) {
                current = container.b(slot).e();}

            // swapTop stays the empty stack unless the click type is InventoryClickType.c and the
            // button is below 9.
            net.minecraft.world.item.ItemStack swapTop = net.minecraft.world.item.ItemStack.b;
            if (clickType.equals(InventoryClickType.c)) {
                if (button < 9) {
                    // Counts back from the end of the slot list: with 63 slots and button 2 the
                    // index is 56. The button < 9 guard keeps this within the last nine slots. The
                    // player's own inventory container ends with the off-hand slot, after the hotbar.
                    int hotkey = container.i.size() - (container instanceof ContainerPlayer ? 10 : 9) + button;
                    swapTop = ((Slot) container.i.get(hotkey)).e();
                }
            }

            // All three stacks are copied into Bukkit stacks, so later changes to the live
            // container do not alter the returned WindowClick.
            return new WindowClick(slot, button, clickType.ordinal(),
                    CraftItemStack.asBukkitCopy(carry),
                    CraftItemStack.asBukkitCopy(current),
                    CraftItemStack.asBukkitCopy(swapTop));
        }
        return null;
    }

    @Override
    public Object PacketPlayOutCloseWindow(int windowId) {
        return new PacketPlayOutCloseWindow(windowId);
    }

    @Override
    public Object PacketPlayOutSpawnEntityLiving(Object object) {
        // The object must be an EntityLiving, otherwise the cast throws ClassCastException. The
        // result of S() is returned as-is.
        return ((EntityLiving) object).S();
    }

    @Override
    public ItemPacket Item(Location location, ItemStack itemStack) {
        // The entity is created in the location's world at its coordinates and holds a converted
        // copy of itemStack, so later edits to itemStack do not reach it.
        EntityItem item = new EntityItem(
                ((CraftWorld)location.getWorld()).getHandle(),
                location.getX(),
                location.getY(),
                location.getZ(),
                CraftItemStack.asNMSCopy(itemStack)
        );
        item.e(true);
        // The id comes from af(), the same call getId uses. The entity itself is kept so
        // ItemPickup can be given it later.
        return new ItemPacket(item.S(), item.af(), item);
    }

    @Override
    public Object ItemPickup(Player player, Object itemObject) {
        // The cast runs before the null check. A null object returns null, while an object of
        // another type throws ClassCastException.
        EntityItem item = (EntityItem) itemObject;
        if(item == null)return null;

        // Both ids come from af(): first the item's, then the player's server entity's.
        return new PacketPlayOutCollect(item.af(), getPlayer(player).af(), item.j().L());
    }

    @Override
    public Object PacketPlayOutEntityEquipment(int entityId, ItemStack[] items) {
        // items is read once per EnumItemSlot value, in that enum's order. It needs at least that
        // many entries, or items[i++] throws ArrayIndexOutOfBoundsException.
        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> list = new ArrayList<>();
        int i = 0;
        for(EnumItemSlot enumItemSlot : EnumItemSlot.values()){
            net.minecraft.world.item.ItemStack nmsItemStack = CraftItemStack.asNMSCopy(items[i++]);
            // A slot whose conversion yields null is left out, so the packet can list fewer slots
            // than the enum has.
            if(nmsItemStack == null)continue;
            list.add(new Pair<>(enumItemSlot, nmsItemStack));
        }
        return new PacketPlayOutEntityEquipment(entityId, list);
    }

    @Override
    public Object PacketPlayOutEntityMetadata(int entityId, Object dataWatcher, boolean all, Player player) {
        ((Entity)dataWatcher).aj().refresh(this.getPlayer(player));
        return null;
    }

    @Override
    public Object PacketPlayOutTileEntityData(Location location, String[] strings) {
        // Only sign block states produce a result; any other block returns null. A new sign block
        // entity is built at the block coordinates from craftSign.getHandle().
        BlockState blockState = location.getBlock().getState();
        if (blockState instanceof CraftSign<?> craftSign){
            TileEntitySign sign = new TileEntitySign(new BlockPosition(
                    location.getBlockX(), location.getBlockY(), location.getBlockZ()), craftSign.getHandle());
            SignText signText = new SignText();
            // strings needs at least four entries. Each is parsed as legacy text, and only the
            // first component of the parsed array is kept for its line.
            for (int i = 0; i < 4; i++){
                signText.a(i, CraftChatMessage.fromString(strings[i])[0]);
            }
            sign.a(signText, true);
            return sign.j();
        }

        return null;
    }

    @Override
    public ArmorStandInteract ArmorStand(World world, double x, double y, double z) {
        // The stand is built in the world's handle at x, y, z but not added to it here. The
        // returned pair keeps the entity for setArmorStand and its id from af().
        EntityArmorStand entityArmorStand = new EntityArmorStand(
                ((CraftWorld)world).getHandle(), x, y, z);

        return new ArmorStandInteract(
                entityArmorStand,
                entityArmorStand.af()
        );
    }

    @Override
    public void setArmorStand(Object entity, PropsArmorStand property, Object value) {
        // entity must be an EntityArmorStand, such as one made by ArmorStand. Any other type
        // throws ClassCastException.
        EntityArmorStand stand = (EntityArmorStand) entity;
        // value must match the property: String for NAME, float[] for the poses, and Boolean
        // for the rest. The Boolean casts unbox, so null throws NullPointerException.
        switch (property) {
            case NAME -> stand.b(chatComponent((String) value));
            case SMALL -> stand.t((Boolean) value);
            case ARMS -> stand.a((boolean) value);
            case BASE_PLATE -> stand.s((Boolean) value);
            case MARKER -> stand.u((Boolean) value);
            case NAME_VISIBLE -> stand.n((Boolean) value);
            case INVISIBLE -> stand.j((Boolean) value);
            case GLOW -> stand.i((Boolean) value);
            // Every pose goes through rot, so an array of any length other than three sets the
            // zero rotation.
            case HEAD_POSE -> stand.a(rot((float[]) value));
            case BODY_POSE -> stand.b(rot((float[]) value));
            case LEFT_ARM_POSE -> stand.c(rot((float[]) value));
            case RIGHT_ARM_POSE -> stand.d(rot((float[]) value));
            case LEFT_LEG_POSE -> stand.e(rot((float[]) value));
            case RIGHT_LEG_POSE -> stand.f(rot((float[]) value));
            }
    }

    @Override
    public @Nullable UseEntity PacketPlayInUseEntity(Object object) {
        // Only use-entity packets whose action type equals PacketPlayInUseEntity.b.c are read. Any
        // other object returns null.
        if(object instanceof PacketPlayInUseEntity use &&
            use.getActionType().equals(PacketPlayInUseEntity.b.c)) {
            // hand and position captured by the handler below
            Object[] objects = new Object[2];
            // The packet reports itself through this handler's callbacks. Only the two-argument a
            // stores anything into objects.
            use.a(new PacketPlayInUseEntity.c() {
                public void a(EnumHand enumhand) {
                }

                public void a(EnumHand enumhand, Vec3D vec3d) {
                    objects[0] = enumhand;
                    objects[1] = vec3d;
                }

                public void a() {
                }
            });
            // Only EnumHand.a gives a result; the other hand falls through to null.
            if(objects[0].equals(EnumHand.a)){
                Vec3D vec3D = (Vec3D) objects[1];
                // The double coordinates c, d and e are narrowed to float for the library's
                // Vector3f, so digits beyond float precision are lost.
                return new UseEntity(use.getEntityId(), use.a(), new Vector3f(
                        (float) vec3D.c,(float) vec3D.d, (float) vec3D.e));
            }
        }
        return null;

    }

    @Override
    public boolean testPacket(Player player, Object packet) {
        // Returns false for every player and packet.
        return false;
    }


    /**
     * Every player-based method goes through this cast, so each Player passed in must be a
     * CraftPlayer.
     */
    private EntityPlayer getPlayer(Player player) {
        return ((CraftPlayer) player).getHandle();
    }

    @Override
    public int nextContainer(Player player) {
        // Delegates to the server player's nextContainerCounter, so each call can return a new
        // value.
        return this.getPlayer(player).nextContainerCounter();
    }

    @Override
    public Object getChannel(Player player) {
        // Follows the player's c field, then h, then m. getConnection stops one step earlier at h.
        return this.getPlayer(player).c.h.m;
    }

    @Override
    public Object getConnection(Player player) {
        return this.getPlayer(player).c.h;
    }

    @Override
    public void sendPacket(Player player, Object packet) {
        // Anything that is not a server Packet is dropped without error. That includes the null
        // that some builders here return.
        if(packet instanceof Packet<?> packetNms)
            getPlayer(player).c.a(packetNms);
    }

    @Override
    public int getId(Object o) {
        // The same af() call supplies the ids used by Item, ArmorStand and ItemPickup.
        return ((Entity)o).af();
    }


    @Override
    public void sendParticle(@NotNull Player player, @NotNull Object particle, @NotNull Location location, int count,
                             double offsetX, double offsetY, double offsetZ, double extra, @Nullable CParticleData data) {
        Particle.DustOptions dustOptions = null;
        if (data != null) {
            // NoteOptions replaces all three offsets with its own values. RedstoneOptions supplies
            // a dust colour and size.
            if (data instanceof CParticleData.NoteOptions) {
                offsetX = ((CParticleData.NoteOptions)data).getValueX();
                offsetY = ((CParticleData.NoteOptions)data).getValueY();
                offsetZ = ((CParticleData.NoteOptions)data).getValueZ();
            }

            // Any other data type, or null data, leaves the offsets as passed and dustOptions
            // null.
            if (data instanceof CParticleData.RedstoneOptions) {
                dustOptions = new Particle.DustOptions(Color.fromRGB(((CParticleData.RedstoneOptions)data).getRed(),
                        ((CParticleData.RedstoneOptions)data).getGreen(), ((CParticleData.RedstoneOptions)data).getBlue()),
                        ((CParticleData.RedstoneOptions)data).getSize());
            }
        }

        // particle must be a Bukkit Particle. dustOptions is sent as the particle data, so it is
        // null unless RedstoneOptions was given.
        player.spawnParticle((Particle)particle, location.getX(), location.getY(), location.getZ(), count, offsetX, offsetY, offsetZ, extra, dustOptions);
    }

    @Override
    public Object createPacketPlayOutEntityDestroy(int... entityIds) {
        return new PacketPlayOutEntityDestroy(entityIds);
    }

    @Override
    public Object createPacketPlayOutEntityTeleport(int entityId, @NonNull Location location, boolean onGround) {
        // Clearing first drops whatever the last metadata or teleport packet left in the shared
        // buffer. Fields then go in a fixed order: d(entityId), three doubles, yaw and pitch
        // bytes, and the flag.
        this.serializer.clear();
        this.serializer.d(entityId);
        this.serializer.writeDouble(location.getX());
        this.serializer.writeDouble(location.getY());
        this.serializer.writeDouble(location.getZ());
        // Angles are scaled to 256 steps per turn, then cast to a byte. For example, yaw 90 gives
        // 64, and yaw 270 gives 192, which is stored as the signed byte -64.
        this.serializer.writeByte((byte)(location.getYaw() * 256.0F / 360.0F));
        this.serializer.writeByte((byte)(location.getPitch() * 256.0F / 360.0F));
        this.serializer.writeBoolean(onGround);
        return new PacketPlayOutEntityTeleport(this.serializer);
    }

    @Override
    public Object createPacketPlayOutEntityMetadata(int entityId, Object... objects) {
        // Wraps the varargs array in a fixed-size list view and uses the list overload.
        return this.createPacketPlayOutEntityMetadata(entityId, Arrays.asList(objects));
    }

    @Override
    public Object createPacketPlayOutEntityMetadata(int entityId, @NonNull List<Object> list) {

        // Entries that are not DataWatcher.b are skipped without error. An empty or unrelated list
        // therefore yields a packet holding only the id and the end marker.
        List<DataWatcher.b<?>> watchableObjects = list.stream()
                .filter((o) -> {
                    return o instanceof DataWatcher.b;
                })
                .map((o) -> {
                    return (DataWatcher.b<?>)o;
                }).collect(Collectors.toList());

        // Cleared here because the teleport builder writes to the same buffer.
        this.serializer.clear();
        this.serializer.d(entityId);
        Iterator<DataWatcher.b<?>> iterator = watchableObjects.iterator();

        while(iterator.hasNext()) {
            DataWatcher.b<?> dataValue = iterator.next();
            // Each value serializes itself into the shared buffer, in list order.
            dataValue.a(this.serializer);
        }

        // end-of-metadata marker
        this.serializer.writeByte(255);
        return new PacketPlayOutEntityMetadata(this.serializer);
    }



    /**
     * A three-element array gives x, y and z in that order. Any other length, including empty,
     * gives 0, 0, 0. A null array throws NullPointerException on length.
     */
    private net.minecraft.core.Vector3f rot(float[] rotations) {
        net.minecraft.core.Vector3f vector3f;
        if (rotations.length == 3) {
            vector3f = new net.minecraft.core.Vector3f(rotations[0], rotations[1], rotations[2]);
        } else {
            vector3f = new net.minecraft.core.Vector3f(0,0,0);
        }
        return vector3f;
    }

}
