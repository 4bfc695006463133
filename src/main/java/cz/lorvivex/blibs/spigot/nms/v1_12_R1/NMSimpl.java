/*
 * Maps the library's version-neutral NmsAdapter calls onto the 1.12 server internals. It builds
 * outgoing packets for windows, entity spawns, equipment, metadata, teleports and sign text, and
 * returns them as Object for the caller to pass back to sendPacket. Incoming window-click and
 * use-entity packets are turned into the library's WindowClick and UseEntity containers. Each
 * player is reached through their CraftPlayer handle. The teleport and metadata builders write
 * their fields into one shared serializer and then hand it to an empty packet.
 */
package cz.lorvivex.blibs.spigot.nms.v1_12_R1;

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

import net.minecraft.server.v1_12_R1.ChatMessage;
import net.minecraft.server.v1_12_R1.Container;
import net.minecraft.server.v1_12_R1.ContainerPlayer;
import net.minecraft.server.v1_12_R1.DataWatcher;
import net.minecraft.server.v1_12_R1.Entity;
import net.minecraft.server.v1_12_R1.EntityArmorStand;
import net.minecraft.server.v1_12_R1.EntityItem;
import net.minecraft.server.v1_12_R1.EntityLiving;
import net.minecraft.server.v1_12_R1.EntityPlayer;
import net.minecraft.server.v1_12_R1.EnumHand;
import net.minecraft.server.v1_12_R1.EnumItemSlot;
import net.minecraft.server.v1_12_R1.InventoryClickType;
import net.minecraft.server.v1_12_R1.MathHelper;
import net.minecraft.server.v1_12_R1.NonNullList;
import net.minecraft.server.v1_12_R1.Packet;
import net.minecraft.server.v1_12_R1.PacketDataSerializer;
import net.minecraft.server.v1_12_R1.PacketPlayInUseEntity;
import net.minecraft.server.v1_12_R1.PacketPlayInWindowClick;
import net.minecraft.server.v1_12_R1.PacketPlayOutCloseWindow;
import net.minecraft.server.v1_12_R1.PacketPlayOutCollect;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport;
import net.minecraft.server.v1_12_R1.PacketPlayOutOpenWindow;
import net.minecraft.server.v1_12_R1.PacketPlayOutSpawnEntity;
import net.minecraft.server.v1_12_R1.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.v1_12_R1.PacketPlayOutWindowItems;
import net.minecraft.server.v1_12_R1.TileEntitySign;
import net.minecraft.server.v1_12_R1.Vec3D;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_12_R1.block.CraftSign;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class NMSimpl implements NmsAdapter {
	
	/**
	 * Scratch buffer reused by the teleport and metadata builders; each one clears it first, so
	 * bytes from an earlier call are not carried into the next packet.
	 */
	@NonNull
	private final PacketDataSerializer serializer = new PacketDataSerializer(Unpooled.buffer());
	
	@Override
	public Object PacketPlayOutOpenWindow(int containerId, PacketGUIType type, String text) {
		// The GUI type provides both the window type value and the slot count; the text becomes
		// the window title as a ChatMessage.
		return new PacketPlayOutOpenWindow(containerId, type.getValue(), new ChatMessage(text), type.getSize());
	}
	
	@Override
	public Object PacketPlayOutWindowItems(int containerId, List<ItemStack> items) {
		NonNullList<net.minecraft.server.v1_12_R1.ItemStack> itemStacks = NonNullList.a();
		net.minecraft.server.v1_12_R1.ItemStack air = net.minecraft.server.v1_12_R1.ItemStack.a;
		for (ItemStack stack : items) {
			// Null slots become the empty air stack, so the list keeps one entry per slot and the
			// slot indices stay aligned with the container.
			if (stack == null) {
				itemStacks.add(air);
			} else {
				itemStacks.add(CraftItemStack.asNMSCopy(stack));
			}
		}
		return new PacketPlayOutWindowItems(containerId, itemStacks);
	}
	
	@Override
	public WindowClick PacketPlayInWindowClick(Player player, Object packet) {
		if (packet instanceof PacketPlayInWindowClick) {
			PacketPlayInWindowClick clickPacket = (PacketPlayInWindowClick) packet;
			Container menu = getPlayer(player).activeContainer;
			
			int slot = clickPacket.b();
			int button = clickPacket.c();
			InventoryClickType clickType = clickPacket.f();
			
			net.minecraft.server.v1_12_R1.ItemStack current;
			// When the click is a THROW, or the slot lies outside the open container (negative or
			// past its end), there is no slot to read, so the stack carried in the packet is used
			// instead.
			if (!clickType.equals(InventoryClickType.THROW) && slot > -1 && slot < menu.slots.size()) {
				current = menu.getSlot(slot).getItem();
			} else {
				current = clickPacket.e();
			}
			
			// Stays air unless the click is a hotbar-key swap.
			net.minecraft.server.v1_12_R1.ItemStack swapTop = net.minecraft.server.v1_12_R1.ItemStack.a;
			// SWAP with button 0 to 8 is a hotbar key. The hotbar is taken to be the last 9 slots
			// of the container, so 63 slots with button 2 gives slot 56. The player's own
			// inventory container ends with the off-hand slot, after the hotbar.
			if (clickType.equals(InventoryClickType.SWAP) && button < 9) {
				// For a 46-slot player container with button 0 this gives 46 - 10 + 0 = 36; a
				// 27-slot chest view with button 0 gives 27 - 9 + 0 = 18.
				int hotkey = menu.slots.size() - (menu instanceof ContainerPlayer ? 10 : 9) + button;
				swapTop = menu.slots.get(hotkey).getItem();
			}
			
			// The click type is passed as its enum ordinal, and every stack is converted to a
			// Bukkit copy, so the caller never holds the server's own stack objects.
			return new WindowClick(slot, button, clickType.ordinal(), CraftItemStack.asBukkitCopy(clickPacket.e()), CraftItemStack.asBukkitCopy(current), CraftItemStack.asBukkitCopy(swapTop));
		}
		// Packets of any other type produce null.
		return null;
	}
	
	@Override
	public Object PacketPlayOutCloseWindow(int id) {
		return new PacketPlayOutCloseWindow(id);
	}
	
	@Override
	public Object PacketPlayOutSpawnEntityLiving(Object entity) {
		// The argument must be a server living entity; anything else throws ClassCastException.
		return new PacketPlayOutSpawnEntityLiving((EntityLiving) entity);
	}
	
	@Override
	public ItemPacket Item(Location location, ItemStack itemStack) {
		// The entity is built in the location's world only to supply an id and the spawn packet;
		// this code does not add it to the world.
		EntityItem entity = new EntityItem(((CraftWorld) location.getWorld()).getHandle(), location.getX(), location.getY(), location.getZ(), CraftItemStack.asNMSCopy(itemStack));
		entity.setNoGravity(true);
		PacketPlayOutSpawnEntity packet = new PacketPlayOutSpawnEntity(entity, 2, 1);
		// The id and entity are kept together with the packet so the caller can later build pickup
		// or destroy packets for the same item.
		return new ItemPacket(packet, entity.getId(), entity);
	}
	
	@Override
	public Object ItemPickup(Player player, Object object) {
		EntityItem entity = (EntityItem) object;
		// A null item yields null instead of a pickup packet.
		if (entity == null) {
			return null;
		}
		return new PacketPlayOutCollect(entity.getId(), getPlayer(player).getId(), entity.getItemStack().getCount());
	}
	
	@Override
	public Object PacketPlayOutEntityEquipment(int id, ItemStack[] stacks) {
		List<Object> packets = new ArrayList<>();
		// Index i maps to EnumItemSlot.values()[i], so the array follows that enum's declaration
		// order; entries past the array's end or null entries are skipped.
		for (int i = 0; i < 6; i++) {
			if (stacks.length > i && stacks[i] != null) {
				net.minecraft.server.v1_12_R1.ItemStack stack = CraftItemStack.asNMSCopy(stacks[i]);
				if (stack != null) {
					packets.add(new PacketPlayOutEntityEquipment(id, EnumItemSlot.values()[i], stack));
				}
			}
		}
		// The result is a List of packets, not a Packet, so sendPacket ignores it and each element
		// must be sent separately.
		return packets;
	}
	
	@Override
	public Object PacketPlayOutEntityMetadata(int id, Object tracker, boolean forceUpdateAll, Player player) {
		return new PacketPlayOutEntityMetadata(id, ((Entity) tracker).getDataWatcher(), forceUpdateAll);
	}
	
	@Override
	public Object PacketPlayOutTileEntityData(Location location, String[] lines) {
		// Returns null unless the block at the location is currently a sign.
		if (!(location.getBlock().getState() instanceof CraftSign)) {
			return null;
		}
		TileEntitySign sign = new TileEntitySign();
		CraftSign craftSign = new CraftSign(location.getBlock());
		// lines must hold at least four entries, otherwise indexing throws.
		for (int i = 0; i < 4; i++) {
			craftSign.setLine(i, lines[i]);
		}
		// The new text goes into a fresh tile entity through the sign's NBT snapshot, so only the
		// update packet carries it; this code does not change the sign in the world.
		sign.load(craftSign.getSnapshotNBT());
		return sign.getUpdatePacket();
	}
	
	@Override
	public ArmorStandInteract ArmorStand(World world, double x, double y, double z) {
		// The stand is created only to get an entity and its id for packets; this code does not
		// spawn it.
		EntityArmorStand stand = new EntityArmorStand(((CraftWorld) world).getHandle(), x, y, z);
		return new ArmorStandInteract(stand, stand.getId());
	}
	
	@Override
	public void setArmorStand(Object stand, PropsArmorStand type, Object value) {
		// value must match the property: Boolean for the flag cases, float[] for the poses, String
		// for NAME; a mismatch throws ClassCastException.
		EntityArmorStand armorStand = (EntityArmorStand) stand;
		switch (type) {
			case ARMS:
				armorStand.setArms((Boolean) value);
				break;
			case BASE_PLATE:
				armorStand.setBasePlate((Boolean) value);
				break;
			case SMALL:
				armorStand.setSmall((Boolean) value);
				break;
			case MARKER:
				armorStand.setMarker((Boolean) value);
				break;
			case NAME_VISIBLE:
				armorStand.setCustomNameVisible((Boolean) value);
				break;
			case INVISIBLE:
				armorStand.setInvisible((Boolean) value);
				break;
			case GLOW:
				armorStand.setFlag(6, (Boolean) value);
				break;
			case HEAD_POSE:
				// rot turns any array that is not exactly three long into a zero rotation instead
				// of failing.
				armorStand.setHeadPose(rot((float[]) value));
				break;
			case BODY_POSE:
				armorStand.setBodyPose(rot((float[]) value));
				break;
			case LEFT_ARM_POSE:
				armorStand.setLeftArmPose(rot((float[]) value));
				break;
			case RIGHT_ARM_POSE:
				armorStand.setRightArmPose(rot((float[]) value));
				break;
			case LEFT_LEG_POSE:
				armorStand.setLeftLegPose(rot((float[]) value));
				break;
			case RIGHT_LEG_POSE:
				armorStand.setRightLegPose(rot((float[]) value));
				break;
			case NAME:
				armorStand.setCustomName((String) value);
				break;
		}
	}
	
	@Override
	public UseEntity PacketPlayInUseEntity(Object packet) {
		if (packet instanceof PacketPlayInUseEntity) {
			PacketPlayInUseEntity play = ((PacketPlayInUseEntity) packet);
			// Only main-hand INTERACT_AT actions produce a result; every other action or hand
			// returns null.
			if (play.a().equals(PacketPlayInUseEntity.EnumEntityUseAction.INTERACT_AT) && play.b().equals(EnumHand.MAIN_HAND)) {
				Vec3D v = play.c();
				// The hit position is narrowed from doubles to floats for the library's Vector3f.
				return new UseEntity((Integer) Ref.get(play, "a"), false, new Vector3f((float) v.x, (float) v.y, (float) v.z));
			}
		}
		return null;
	}
	
	@Override
	public boolean testPacket(Player player, Object packet) {
		return true;
	}
	
	private EntityPlayer getPlayer(Player player) {
		return ((CraftPlayer) player).getHandle();
	}
	
	@Override
	public int nextContainer(Player player) {
		return getPlayer(player).nextContainerCounter();
	}
	
	@Override
	public Object getChannel(Player player) {
		return getPlayer(player).playerConnection.a().channel;
	}
	
	
	@Override
	public Object getConnection(Player player) {
		return getPlayer(player).playerConnection.a();
	}
	
	@Override
	public void sendPacket(Player player, Object packet) {
		// Objects that are not server packets are silently dropped, including the list built by
		// PacketPlayOutEntityEquipment.
		if (packet instanceof Packet) {
			getPlayer(player).playerConnection.a().sendPacket((Packet) packet);
		}
	}
	
	@Override
	public int getId(Object entity) {
		return ((Entity) entity).getId();
	}
	
	@Override
	public void sendParticle(Player player, Object particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double speed, CParticleData data) {
		// For note and redstone options the offsets are replaced by the option's values, because
		// the data object itself is never passed to spawnParticle.
		if (data != null) {
			if (data instanceof CParticleData.NoteOptions) {
				CParticleData.NoteOptions noteOptions = (CParticleData.NoteOptions) data;
				offsetX = noteOptions.getValueX();
				offsetY = noteOptions.getValueY();
				offsetZ = noteOptions.getValueZ();
			}
			if (data instanceof CParticleData.RedstoneOptions) {
				CParticleData.RedstoneOptions redstoneOptions = (CParticleData.RedstoneOptions) data;
				offsetX = redstoneOptions.getValueX();
				offsetY = redstoneOptions.getValueY();
				offsetZ = redstoneOptions.getValueZ();
			}
		}
		// particle must be a Bukkit Particle, otherwise the cast throws.
		player.spawnParticle((Particle) particle, location.getX(), location.getY(), location.getZ(), count, offsetX, offsetY, offsetZ, speed, null);
	}
	
	@Override
	public Object createPacketPlayOutEntityDestroy(int... entityIds) {
		return new PacketPlayOutEntityDestroy(entityIds);
	}
	
	@Override
	public Object createPacketPlayOutEntityTeleport(int entityId, @NonNull Location location, boolean onGround) {
		// Fails fast with a named message before the shared buffer is touched.
		if (location == null) {
			throw new NullPointerException("location is marked non-null but is null");
		} else {
			this.serializer.clear();
			this.serializer.d(entityId);
			this.serializer.writeDouble(location.getX());
			this.serializer.writeDouble(location.getY());
			this.serializer.writeDouble(location.getZ());
			// Angles are scaled from 360 degrees to 256 steps; a yaw of 90 gives 90 * 256 / 360 =
			// 64.0 before MathHelper.d.
			this.serializer.writeByte(MathHelper.d(location.getYaw() * 256.0F / 360.0F));
			this.serializer.writeByte(MathHelper.d(location.getPitch() * 256.0F / 360.0F));
			this.serializer.writeBoolean(onGround);
			PacketPlayOutEntityTeleport packet = new PacketPlayOutEntityTeleport();

			try {
				packet.a(this.serializer);
				return packet;
			} catch (IOException e) {
				// A read failure yields null instead of a half-filled packet.
				return null;
			}
		}
	}
	
	@Override
	public Object createPacketPlayOutEntityMetadata(int eid, Object... objects) {
		// The varargs are wrapped as a list and passed to the list overload.
		return this.createPacketPlayOutEntityMetadata(eid, Arrays.asList(objects));
	}
	
	@Override
	public Object createPacketPlayOutEntityMetadata(int entityId, @NonNull List<Object> datawatcherItems) {
		if (datawatcherItems == null) {
			throw new NullPointerException("datawatcherItems is marked non-null but is null");
		} else {
			// Objects that are not DataWatcher items are dropped without error, so a list with
			// none of them still builds a packet with no entries.
			List<DataWatcher.Item<?>> watchableObjects = datawatcherItems.stream().filter((o) -> {
				return o instanceof DataWatcher.Item;
			}).map((o) -> {
				return (DataWatcher.Item) o;
			}).collect(Collectors.toList());
			this.serializer.clear();
			this.serializer.b(entityId);

			try {
				DataWatcher.a(watchableObjects, this.serializer);
			} catch (IOException e) {
				// Returns null if the items cannot be written, so no packet is built from a partly
				// written buffer.
				return null;
			}

			PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata();
			try {
				packet.a(this.serializer);
				return packet;
			} catch (IOException e) {
				return null;
			}
		}
	}
	
	/**
	 * Exactly three floats become x, y and z, so {10, 0, -5} gives (10, 0, -5); any other length
	 * gives a zero rotation.
	 */
	private net.minecraft.server.v1_12_R1.Vector3f rot(float[] floats) {
		net.minecraft.server.v1_12_R1.Vector3f rotations;
		if (floats.length == 3) {
			rotations = new net.minecraft.server.v1_12_R1.Vector3f(floats[0], floats[1], floats[2]);
		} else {
			rotations = new net.minecraft.server.v1_12_R1.Vector3f(0.0F, 0.0F, 0.0F);
		}
		return rotations;
	}
}
