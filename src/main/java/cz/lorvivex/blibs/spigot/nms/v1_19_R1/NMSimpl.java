/*
 * Bridges the plugin library's version-neutral NmsAdapter calls to the v1_19_R1 server classes,
 * building outgoing packets and client-side entities from Bukkit objects and reading incoming
 * window-click and use-entity packets into the library's own containers. Most results are returned
 * as plain Object so callers never touch server types; they come back later through sendPacket,
 * which forwards only real Packet instances to the player's connection. Entities made by Item and
 * ArmorStand are returned inside wrappers, together with an id read from them, so later calls such
 * as ItemPickup, setArmorStand and the metadata builders can act on the same entity. The teleport
 * builder and the list-based metadata builder share one serializer buffer and clear it before
 * writing.
 */
package cz.lorvivex.blibs.spigot.nms.v1_19_R1;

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
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.block.CraftSign;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_19_R1.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class NMSimpl implements NmsAdapter {

    /**
     * One growable unpooled buffer reused by createPacketPlayOutEntityTeleport and
     * createPacketPlayOutEntityMetadata; each clears it before writing, so calls that use it must
     * not overlap on the same instance.
     */
    @NonNull
    private final PacketDataSerializer serializer = new PacketDataSerializer(Unpooled.buffer());

    /**
     * Turns a plain or formatted string into a chat component; setArmorStand uses it for the NAME
     * property.
     */
    private IChatBaseComponent IChatBaseComponent(String text) {
        return CraftChatMessage.fromStringOrNull(text);
    }

    @Override
    public Object PacketPlayOutOpenWindow(int id, PacketGUIType type, String title) {
        Containers<?> windowType;

        // Each supported GUI type maps to exactly one Containers constant; any type without its
        // own case reaches default and throws instead of opening a window.
        switch (type) {
            default -> throw new IncompatibleClassChangeError();
            case CHEST9X1 -> windowType = Containers.a;
            case CHEST9X2 -> windowType = Containers.b;
            case CHEST9X3 -> windowType = Containers.c;
            case CHEST9X4 -> windowType = Containers.d;
            case CHEST9X5 -> windowType = Containers.e;
            case CHEST9X6 -> windowType = Containers.f;
            case CHEST3X3 -> windowType = Containers.g;
            case ANVIL -> windowType = Containers.h;
            case BEACON -> windowType = Containers.i;
            case BLAST_FURNACE -> windowType = Containers.j;
            case BREWING_STAND -> windowType = Containers.k;
            case CRAFTING -> windowType = Containers.l;
            case ENCHANTMENT -> windowType = Containers.m;
            case FURNACE -> windowType = Containers.n;
            case GRINDSTONE -> windowType = Containers.o;
            case HOPPER -> windowType = Containers.p;
            case LECTERN -> windowType = Containers.q;
            case LOOM -> windowType = Containers.r;
            case MERCHANT -> windowType = Containers.s;
            case SMOKER -> windowType = Containers.v;
            case CARTOGRAPHY -> windowType = Containers.w;
            case STONECUTTER -> windowType = Containers.x;
        }

        // The title goes through the static IChatBaseComponent.b, not through the private helper
        // of the same name declared above.
        return new PacketPlayOutOpenWindow(id, windowType, IChatBaseComponent.b(title));
    }

    @Override
    public Object PacketPlayOutWindowItems(int id, List<ItemStack> list) {
        // Positions in the result match positions in the list one to one, so a null entry is
        // replaced by ItemStack.b instead of being skipped, which would shift every later item
        // into the wrong slot.
        NonNullList<net.minecraft.world.item.ItemStack> items = NonNullList.a();

        net.minecraft.world.item.ItemStack air = net.minecraft.world.item.ItemStack.b;
        for (ItemStack item : list) {
            if (item == null) {
                items.add(air);
                continue;
            }

            items.add(CraftItemStack.asNMSCopy(item));
        }

        // The packet is built with state id 0 and ItemStack.b as the second item argument.
        return new PacketPlayOutWindowItems(id, 0, items, net.minecraft.world.item.ItemStack.b);
    }

    @Override
    public WindowClick PacketPlayInWindowClick(Player player, Object object) {
        // Any other packet type yields null, so callers can pass every incoming packet here and
        // ignore the null results.
        if (!(object instanceof PacketPlayInWindowClick packet))
            return null;

        // The clicked item is resolved against the container held in the player's bU field, not
        // against a window id from the packet.
        Container container = getPlayer(player).bU;
        int slot = packet.c();
        int button = packet.d();
        InventoryClickType type = packet.g();

        net.minecraft.world.item.ItemStack clicked;
        // Click type e and out-of-range slots use the packet's own item; for a 45-entry container,
        // slot -999 or slot 45 reads from the packet, while slot 44 reads the container's own slot
        // 44.
        if (type.equals(InventoryClickType.e) || slot <= -1 || slot >= container.i.size()) {
            clicked = packet.e();
        } else {
            clicked = container.b(slot).e();
        }

        net.minecraft.world.item.ItemStack swap = net.minecraft.world.item.ItemStack.b;
        // For click type c with a button below 9, the item is taken from the last nine container
        // entries. With 45 entries and button 3, that is index 39. The player's own inventory
        // container ends with the off-hand slot, after the hotbar.
        if (type.equals(InventoryClickType.c) && button < 9) {
            // For a player container with 46 entries and button 3, 46 - 10 + 3 gives index 39; any
            // other container with 46 entries would give 40.
            int id = container.i.size() - (container instanceof ContainerPlayer ? 10 : 9) + button;
            swap = container.i.get(id).e();
        }

        // The click type is passed as its ordinal so callers need no server enum, and every stack
        // is copied to a Bukkit ItemStack.
        return new WindowClick(slot,
                button,
                type.ordinal(),
                CraftItemStack.asBukkitCopy(packet.e()),
                CraftItemStack.asBukkitCopy(clicked),
                CraftItemStack.asBukkitCopy(swap));
    }

    @Override
    public Object PacketPlayOutCloseWindow(int id) {
        return new PacketPlayOutCloseWindow(id);
    }

    @Override
    public Object PacketPlayOutSpawnEntityLiving(Object o) {
        // The argument must be an EntityLiving, otherwise the cast throws; the result is whatever
        // S() returns for it.
        return ((EntityLiving) o).S();
    }

    @Override
    public ItemPacket Item(Location loc, ItemStack item) {
        // The location's world must be a CraftWorld because its handle is needed to construct the
        // entity, and the item is copied to a server stack first.
        EntityItem ent = new EntityItem(((CraftWorld) loc.getWorld()).getHandle(), loc.getX(), loc.getY(), loc.getZ(), CraftItemStack.asNMSCopy(item));
        ent.e(true);

        // The entity itself is kept in the ItemPacket so that ItemPickup can later receive it,
        // alongside the S() result and the id from ae().
        return new ItemPacket(ent.S(), ent.ae(), ent);
    }

    @Override
    public Object ItemPickup(Player player, Object object) {
        EntityItem ent = (EntityItem) object;
        // The object must be an EntityItem such as the one wrapped by Item; the collector id comes
        // from the player's server entity, and the third argument is read from the item's stack
        // via i().K().
        return new PacketPlayOutCollect(ent.ae(), getPlayer(player).ae(), ent.i().K());
    }

    @Override
    public Object PacketPlayOutEntityEquipment(int id, ItemStack[] items) {
        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> list = new ArrayList<>();
        int c = 0;
        // items is indexed in step with EnumItemSlot declaration order and must hold at least one
        // entry per slot; c advances on every path so a skipped slot never shifts later items onto
        // the wrong slot.
        for (EnumItemSlot slot : EnumItemSlot.values()) {
            net.minecraft.world.item.ItemStack item = CraftItemStack.asNMSCopy(items[c]);
            if (item == null) {
                c++;
                continue;
            }
            list.add(new Pair<>(slot, item));
            c++;
        }
        return new PacketPlayOutEntityEquipment(id, list);
    }

    @Override
    public Object PacketPlayOutEntityMetadata(int id, Object o, boolean forceUpdateAll, Player player) {
        // The player argument is unused; the packet is built from the entity's ai() value, with
        // forceUpdateAll passed through unchanged.
        return new PacketPlayOutEntityMetadata(id, ((Entity) o).ai(), forceUpdateAll);
    }

    @Override
    public Object PacketPlayOutTileEntityData(Location loc, String[] lines) {
        // Only a sign at the location produces a packet; any other block state returns null, which
        // sendPacket then ignores.
        if (!(loc.getBlock().getState() instanceof CraftSign sign)) return null;

        TileEntitySign pack = new TileEntitySign(new BlockPosition(loc.getX(), loc.getY(), loc.getZ()), sign.getHandle());

        // Exactly four lines are read, so lines must have at least four entries; each line
        // contributes only the first component that CraftChatMessage.fromString produces.
        for (int i = 0; i < 4; i++) {
            pack.a(i, CraftChatMessage.fromString(lines[i])[0]);
        }

        return pack.c();
    }

    @Override
    public ArmorStandInteract ArmorStand(World world, double x, double y, double z) {
        EntityArmorStand stand = new EntityArmorStand(((CraftWorld) world).getHandle(), x, y, z);
        // The stand is paired with its ae() id so later packets can refer to it by number while
        // setArmorStand still gets the entity itself.
        return new ArmorStandInteract(stand, stand.ae());
    }

    @Override
    public void setArmorStand(Object o, PropsArmorStand prop, Object data) {
        EntityArmorStand stand = (EntityArmorStand) o;
        // data must match the property: a Boolean for flag properties, a float[] for the pose
        // properties and a String for NAME; any other type makes the cast throw
        // ClassCastException.
        switch (prop) {
            case ARMS:
                stand.r((Boolean) data);
                break;
            case BASE_PLATE:
                stand.s((Boolean) data);
                break;
            case SMALL:
                stand.a((boolean) data);
                break;
            case MARKER:
                stand.t((Boolean) data);
                break;
            case NAME_VISIBLE:
                stand.n((Boolean) data);
                break;
            case INVISIBLE:
                stand.j((Boolean) data);
                break;
            case GLOW:
                stand.i((Boolean) data);
                break;
            case HEAD_POSE:
                // Every pose array passes through rot, so an array of the wrong length becomes a
                // zero rotation rather than an error.
                stand.a(rot((float[]) data));
                break;
            case BODY_POSE:
                stand.b(rot((float[]) data));
                break;
            case LEFT_ARM_POSE:
                stand.c(rot((float[]) data));
                break;
            case RIGHT_ARM_POSE:
                stand.d(rot((float[]) data));
                break;
            case LEFT_LEG_POSE:
                stand.e(rot((float[]) data));
                break;
            case RIGHT_LEG_POSE:
                stand.f(rot((float[]) data));
                break;
            case NAME:
                stand.b(IChatBaseComponent((String) data));
                break;
        }
    }

    @Override
    public UseEntity PacketPlayInUseEntity(Object o) {
        if (!(o instanceof PacketPlayInUseEntity packet))
            return null;

        if (!packet.getActionType().equals(PacketPlayInUseEntity.b.c)) // checks if interact
            return null;

        Object[] dat = new Object[2];

        // Only the two-argument callback records anything, storing the hand in dat[0] and the hit
        // position in dat[1]; the other two callbacks leave dat untouched.
        PacketPlayInUseEntity.c listener = new PacketPlayInUseEntity.c() {
            @Override
            public void a(EnumHand enumHand) {}

            @Override
            public void a(EnumHand enumHand, Vec3D vec3D) {
                dat[0] = enumHand;
                dat[1] = vec3D;
            }

            @Override
            public void a() {}
        };

        // captures the hand and hit position of the interaction
        packet.a(listener);

        if (!dat[0].equals(EnumHand.a)) // main hand only
            return null;

        Vec3D vector = (Vec3D) dat[1];

        // The hit position is narrowed from double to float for the library's Vector3f; packet.b()
        // is passed through unchanged as the second value.
        return new UseEntity(packet.getEntityId(), packet.b(), new Vector3f((float) vector.c, (float) vector.d, (float) vector.e));
    }

    @Override
    public boolean testPacket(Player player, Object packet) {
        // Every packet passes this check for this server version, whatever the player or packet.
        return true;
    }

    private EntityPlayer getPlayer(Player p) {
        return ((CraftPlayer) p).getHandle();
    }

    @Override
    public int nextContainer(Player player) {
        // Window ids come from the player's own counter, so they follow the sequence the server
        // itself uses for that player.
        return getPlayer(player).nextContainerCounter();
    }

    @Override
    public Object getChannel(Player player) {
        // The channel is the m field of the same connection object that getConnection returns.
        return getPlayer(player).b.a().m;
    }

    @Override
    public Object getConnection(Player player) {
        return getPlayer(player).b.a();
    }

    @Override
    public void sendPacket(Player player, Object packet) {
        // Anything that is not a Packet, including null returned by the builders above, is
        // silently dropped.
        if (packet instanceof Packet<?>)
            getPlayer(player).b.a((Packet<?>) packet);
    }

    // Utils

    @Override
    public int getId(Object object) {
        return ((Entity) object).ae();
    }

    // --- Particles ---

    @Override
    public void sendParticle(Player player, Object particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double speed, CParticleData options) {
        // dustOptions stays null unless redstone options are given, and that null is then passed
        // to spawnParticle as the particle data.
        Particle.DustOptions dustOptions = null;
        if (options != null) {

            // Note options replace the caller's offsets entirely, so the offsetX, offsetY and
            // offsetZ arguments have no effect for them.
            if (options instanceof CParticleData.NoteOptions) {
                CParticleData.NoteOptions op = (CParticleData.NoteOptions) options;
                offsetX = op.getValueX();
                offsetY = op.getValueY();
                offsetZ = op.getValueZ();
            }

            if (options instanceof CParticleData.RedstoneOptions) {
                CParticleData.RedstoneOptions op = (CParticleData.RedstoneOptions) options;
                dustOptions = new Particle.DustOptions(Color.fromRGB(op.getRed(), op.getGreen(), op.getBlue()), op.getSize());
            }
        }

        // The particle goes out through the Bukkit API and is shown only to this player; particle
        // must be a Bukkit Particle or the cast throws.
        player.spawnParticle((Particle) particle, location.getX(), location.getY(), location.getZ(), count, offsetX, offsetY, offsetZ, speed, dustOptions);
    }

    @Override
    public Object createPacketPlayOutEntityDestroy(int... entitiesIds) {
        return new PacketPlayOutEntityDestroy(entitiesIds);
    }

    @Override
    public Object createPacketPlayOutEntityTeleport(int entityId, @NonNull Location location, boolean onGround) {
        // Clearing first resets the shared buffer so bytes from an earlier packet are not read as
        // part of this one.
        this.serializer.clear();

        this.serializer.d(entityId);
        this.serializer.writeDouble(location.getX());
        this.serializer.writeDouble(location.getY());
        this.serializer.writeDouble(location.getZ());
        // Angles are scaled from degrees to 1/256 turns and cast to byte: yaw 90 gives 64, yaw 270
        // gives 192, which wraps to -64, and pitch -45 gives -32.
        this.serializer.writeByte((byte) (int) (location.getYaw() * 256.0f / 360.0f));
        this.serializer.writeByte((byte) (int) (location.getPitch() * 256.0f / 360.0f));
        this.serializer.writeBoolean(onGround);

        return new PacketPlayOutEntityTeleport(this.serializer);
    }

    @Override
    public Object createPacketPlayOutEntityMetadata(int entityId, Object... datawatcherItems) {
        return createPacketPlayOutEntityMetadata(entityId, Arrays.asList(datawatcherItems));
    }

    @Override
    public Object createPacketPlayOutEntityMetadata(int entityId, @NonNull List<Object> datawatcherItems) {
        // Objects that are not DataWatcher.Item are dropped without error, so a list with none of
        // them still yields a packet with an empty item list.
        List<DataWatcher.Item<?>> watchableObjects = datawatcherItems.stream()
                .filter(o -> o instanceof DataWatcher.Item)
                .map(o -> (DataWatcher.Item)o)
                .collect(Collectors.toList());

        this.serializer.clear();
        // The entity id must be written before the items, because the packet is then built from
        // the serializer as a whole.
        this.serializer.d(entityId);
        DataWatcher.a(watchableObjects, this.serializer);

        return new PacketPlayOutEntityMetadata(this.serializer);
    }

    // COMMON

    private net.minecraft.core.Vector3f rot(float[] xyz) {
        // Only an array of exactly three values is used; {10, 20}, for example, yields a rotation
        // of 0, 0, 0.
        return (xyz.length == 3) ? new net.minecraft.core.Vector3f(xyz[0], xyz[1], xyz[2]) : new net.minecraft.core.Vector3f(0, 0, 0);
    }
}
