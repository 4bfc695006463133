/*
 * Adapts the library's version-neutral NmsAdapter calls to the versioned CraftBukkit and server
 * classes, turning Bukkit players, locations, worlds and item stacks into native handles and
 * packets. Outgoing builders return packets as plain Object, and sendPacket forwards an object to
 * the player's connection only when it is a Packet. Incoming packets are unpacked into the
 * library's WindowClick and UseEntity containers. Entity-creating methods return the native entity
 * with their results, and setArmorStand, getId and ItemPickup take it back. The teleport and
 * metadata builders share one serializer buffer and clear it before writing each packet.
 */
package cz.lorvivex.blibs.spigot.nms.v1_19_R3;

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
import org.bukkit.craftbukkit.v1_19_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R3.block.CraftSign;
import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R3.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_19_R3.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class NMSimpl implements NmsAdapter {

  /**
   * Reusable buffer for the teleport and metadata builders; both clear it before writing, so a
   * packet never starts with bytes left from the previous one.
   */
  @NonNull private final PacketDataSerializer serializer = new PacketDataSerializer(Unpooled.buffer());

  /**
   * Converts text to a chat component through CraftChatMessage; used only by the armor stand NAME
   * property.
   */
  private IChatBaseComponent IChatBaseComponent(String text) {
    return CraftChatMessage.fromStringOrNull(text);
  }

  @Override
  public Object PacketPlayOutOpenWindow(int containerId, PacketGUIType type, String text) {
    // Maps each GUI type to a Containers constant; as a switch expression over an enum it must
    // cover every PacketGUIType constant to compile, so a new type needs a case here.
    Containers containers = switch (type) {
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
      case SMOKER -> Containers.w;
      case CARTOGRAPHY -> Containers.x;
      case STONECUTTER -> Containers.y;
    };

    // The window title is built with IChatBaseComponent.b from the raw text, not with the private
    // helper above.
    return new PacketPlayOutOpenWindow(
      containerId,
      containers,
      IChatBaseComponent.b(text)
    );
  }

  @SuppressWarnings("deprecation")
  @Override
  public Object PacketPlayOutWindowItems(int containerId, List<ItemStack> list) {
    // Copies the Bukkit stacks in list order; a null entry becomes the ItemStack.b stack instead
    // of being skipped, so every later item keeps its index.
    NonNullList<net.minecraft.world.item.ItemStack> itemStacks = NonNullList.a();
    net.minecraft.world.item.ItemStack air = net.minecraft.world.item.ItemStack.b;
    for (ItemStack stack : list) {
      if (stack == null) {
        itemStacks.add(air);
      } else {
        itemStacks.add(CraftItemStack.asNMSCopy(stack));
      }
    }
    // The last argument reuses ItemStack.b, the same stack used for null entries.
    return new PacketPlayOutWindowItems(
      containerId,
      0,
      itemStacks,
      net.minecraft.world.item.ItemStack.b
    );
  }

  @SuppressWarnings("deprecation")
  @Override
  public WindowClick PacketPlayInWindowClick(Player player, Object packet) {
    if (packet instanceof PacketPlayInWindowClick clickPacket) {
      // Slot contents are looked up in the Container held in the player handle's bP field.
      Container menu = getPlayer(player).bP;

      int slot = clickPacket.c();
      int button = clickPacket.d();

      InventoryClickType clickType = clickPacket.g();

      net.minecraft.world.item.ItemStack current;
      // The menu is read only for an index from 0 to size minus 1 and a click type other than
      // InventoryClickType.e; a negative index, one past the end, or that click type falls back to
      // clickPacket.e(), the same stack reported first in the result.
      if (!clickType.equals(InventoryClickType.e) && slot > -1 && slot < menu.i.size()) {
        current = menu.b(slot).e();
      } else {
        current = clickPacket.e();
      }

      // Stays ItemStack.b unless the hotbar-swap branch below finds a stack.
      net.minecraft.world.item.ItemStack swapTop = net.minecraft.world.item.ItemStack.b;

      // Hotbar swap: the hotbar slots are the last nine slots of the menu
      if (clickType.equals(InventoryClickType.c)) {
        if (button < 9) {
          // For example, a 45-slot menu with button 2 reads index 45 - 9 + 2 = 38. Buttons of 9 or
          // more leave swapTop as the empty stack. The player's own inventory menu ends with the
          // off-hand slot, after the hotbar.
          int hotkey = menu.i.size() - (menu instanceof ContainerPlayer ? 10 : 9) + button;
          swapTop = menu.i.get(hotkey).e();
        }
      }

      // The click type travels as its enum ordinal, and each native stack becomes a Bukkit copy.
      return new WindowClick(
        slot, button, clickType.ordinal(),
        CraftItemStack.asBukkitCopy(clickPacket.e()),
        CraftItemStack.asBukkitCopy(current),
        CraftItemStack.asBukkitCopy(swapTop)
      );
    }
    // Anything that is not a window-click packet yields null.
    return null;
  }

  @Override
  public Object PacketPlayOutCloseWindow(int id) {
    return new PacketPlayOutCloseWindow(id);
  }

  @Override
  public Object PacketPlayOutSpawnEntityLiving(Object entity) {
    // The argument must be an EntityLiving, such as the stand from ArmorStand; any other type
    // fails the cast.
    return ((EntityLiving)entity).S();
  }

  @SuppressWarnings("deprecation")
  @Override
  public ItemPacket Item(Location location, ItemStack itemStack) {
    // Builds an item entity at the location's exact coordinates in that world, holding a native
    // copy of the stack, so later changes to the Bukkit stack do not reach it.
    EntityItem entity = new EntityItem(
      ((CraftWorld)location.getWorld()).getHandle(),
      location.getX(), location.getY(), location.getZ(),
      CraftItemStack.asNMSCopy(itemStack)
    );
    entity.e(true);
    // Returns the S() result, the af() value that getId also returns, and the entity itself, which
    // ItemPickup expects back.
    return new ItemPacket(
      entity.S(),
      entity.af(),
      entity
    );
  }

  @Override
  public Object ItemPickup(Player player, Object o) {
    // The cast comes before the null check, which works because casting null succeeds; a non-null
    // object of another type throws ClassCastException.
    EntityItem entity = (EntityItem) o;
    if (entity == null) {
      return null;
    }
    // Names the item and the player by their af() values and takes the last argument from
    // entity.i().K().
    return new PacketPlayOutCollect (
      entity.af(), getPlayer(player).af(), entity.i().K()
    );
  }

  @SuppressWarnings("deprecation")
  @Override
  public Object PacketPlayOutEntityEquipment(int id, ItemStack[] stacks) {
    List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> list = new ArrayList<>();

    // Pairs stacks[i] with the i-th value of EnumItemSlot.values(), so the array must follow that
    // enum order and be at least as long; a shorter array throws ArrayIndexOutOfBoundsException.
    int i = 0;
    for (EnumItemSlot slot : EnumItemSlot.values()) {
      net.minecraft.world.item.ItemStack stack = CraftItemStack.asNMSCopy(stacks[i++]);
      // Entries whose native copy is null are left out of the list, so those slots are not sent.
      if (stack != null) {
        list.add(new Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>(slot, stack));
      }
    }

    return new PacketPlayOutEntityEquipment(id, list);
  }

  /**
   * Instead of building a packet, calls refresh with the player's handle on the tracker's aj()
   * object; id and forceUpdateAll are not used.
   */
  @Override
  public Object PacketPlayOutEntityMetadata(int id, Object tracker, boolean forceUpdateAll, Player player) {
    ((Entity)tracker).aj().refresh(getPlayer(player));
    // Always null, so sendPacket drops it if it is passed there.
    return null;
  }

  //#=================================================
  //#
  //#  BLOCK CHANGES
  //#
  //#=================================================

  @Override
  public Object PacketPlayOutTileEntityData(Location location, String[] list) {
    // Only a block whose current state is a CraftSign produces a result; any other block gives
    // null.
    if (location.getBlock().getState() instanceof CraftSign<?> craftSign) {
      // A fresh sign entity is built at the block coordinates from the sign's handle, separate
      // from the sign object in the world.
      TileEntitySign sign = new TileEntitySign(
        new BlockPosition(
          location.getBlockX(),
          location.getBlockY(),
          location.getBlockZ()
        ),
        craftSign.getHandle()
      );

      for (int i = 0; i < 4; i++) {
        sign.a(i, CraftChatMessage.fromString(list[i])[0]);
      }

      return sign.f();
    }
    return null;
  }

  @Override
  public ArmorStandInteract ArmorStand(World world, double x, double y, double z) {
    // The stand is created in the world handle at the given coordinates and returned with its af()
    // value; setArmorStand takes this same object.
    EntityArmorStand stand = new EntityArmorStand(((CraftWorld)world).getHandle(), x, y, z);
    return new ArmorStandInteract(
      stand,
      stand.af()
    );
  }

  @Override
  public void setArmorStand(Object stand, PropsArmorStand type, Object value) {
    EntityArmorStand armorStand = (EntityArmorStand)stand;
    // Each property casts value to what its setter takes: Boolean for the flags, float[] for the
    // six poses, String for NAME; another type throws ClassCastException.
    switch (type) {
      case ARMS -> armorStand.a((Boolean) value);
      case BASE_PLATE -> armorStand.s((Boolean) value);
      case SMALL -> armorStand.t((Boolean) value);
      case MARKER -> armorStand.u((Boolean) value);
      case NAME_VISIBLE -> armorStand.n((Boolean) value);
      case INVISIBLE -> armorStand.j((Boolean) value);
      case GLOW -> armorStand.i((Boolean) value);
      // Poses go through rot, so an array whose length isn't 3 resets that pose to 0, 0, 0.
      case HEAD_POSE -> armorStand.a(rot((float[])value));
      case BODY_POSE -> armorStand.b(rot((float[])value));
      case LEFT_ARM_POSE -> armorStand.c(rot((float[])value));
      case RIGHT_ARM_POSE -> armorStand.d(rot((float[])value));
      case LEFT_LEG_POSE -> armorStand.e(rot((float[])value));
      case RIGHT_LEG_POSE -> armorStand.f(rot((float[])value));
      case NAME -> armorStand.b(IChatBaseComponent((String) value));
    }
  }

  //#=================================================
  //#
  //#  EVENTS
  //#
  //#=================================================

  @SuppressWarnings("deprecation")
  @Override
  public UseEntity PacketPlayInUseEntity(Object packet) {
    // Handles only packets whose action type equals PacketPlayInUseEntity.b.c; all others return
    // null.
    if (packet instanceof PacketPlayInUseEntity play && play.getActionType().equals(PacketPlayInUseEntity.b.c)) {
      // The visitor hands data back only through callbacks, so a two-slot array captured by the
      // anonymous class carries the hand and position out.
      final Object[] objects = new Object[2];
      // Only the callback taking a hand and a Vec3D stores anything; the other two do nothing.
      play.a(new PacketPlayInUseEntity.c() {
        @Override public void a(EnumHand enumHand) {}
        @Override public void a(EnumHand enumHand, Vec3D pos) {
          objects[0] = enumHand;
          objects[1] = pos;
        }
        @Override public void a() {}
      });
      // A result is built only for EnumHand.a; other hands fall through to null.
      if (objects[0].equals(EnumHand.a)) {
        Vec3D v = (Vec3D) objects[1];
        // Vec3D components c, d and e are narrowed from double to float.
        return new UseEntity(play.getEntityId(),
          play.a(),
          new Vector3f((float)v.c, (float)v.d, (float)v.e)
        );
      }
    }
    return null;
  }

  //#=================================================
  //#
  //#  OTHERS
  //#
  //#=================================================

  @Override
  public boolean testPacket(Player player, Object packet) {
    // Accepts every packet for every player without inspecting either argument.
    return true;
  }

  /**
   * Unwraps the Bukkit player to the server's EntityPlayer; the cast fails for any Player that is
   * not a CraftPlayer.
   */
  private EntityPlayer getPlayer(Player player) {
    return ((CraftPlayer)player).getHandle();
  }

  @Override
  public int nextContainer(Player player) {
    // Delegates to the counter kept on the player handle rather than one tracked here.
    return getPlayer(player).nextContainerCounter();
  }

  @Override
  public Object getChannel(Player player) {
    // Follows the handle's fields b, h and m; getConnection returns the object one step before m.
    return getPlayer(player).b.h.m;
  }

  @Override
  public Object getConnection(Player player) {
    return getPlayer(player).b.h;
  }

  //#=================================================
  //#
  //#  PACKETS
  //#
  //#=================================================

  @Override
  public void sendPacket(Player player, Object packet) {
    // Objects that are not Packet instances, including the nulls several builders here return, are
    // dropped without error.
    if (packet instanceof Packet<?> nmsPacket)
      getPlayer(player).b.a(nmsPacket);
  }

  @Override
  public int getId(Object entity) {
    // The same value Item and ArmorStand place in their results.
    return ((Entity) entity).af();
  }

  @Override
  public void sendParticle(Player player, Object particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double speed, CParticleData data) {
    // Stays null unless data is RedstoneOptions, and is passed as the particle's data argument.
    Particle.DustOptions options = null;
    if (data != null) {
      // NoteOptions replace the caller's three offsets with its own values.
      if (data instanceof CParticleData.NoteOptions noteOptions) {
        offsetX = noteOptions.getValueX();
        offsetY = noteOptions.getValueY();
        offsetZ = noteOptions.getValueZ();
      }
      if (data instanceof CParticleData.RedstoneOptions redstoneOptions) {
        options = new Particle.DustOptions(
          Color.fromRGB(redstoneOptions.getRed(), redstoneOptions.getGreen(), redstoneOptions.getBlue()),
          redstoneOptions.getSize()
        );
      }
    }
    // The particle object is cast to Bukkit Particle, so it must be that enum rather than a native
    // particle type.
    player.spawnParticle(
      (Particle)particle,
      location.getX(),
      location.getY(),
      location.getZ(),
      count, offsetX, offsetY, offsetZ, speed, options
    );
  }

  @Override
  public Object createPacketPlayOutEntityDestroy(int... entityIds) {
    return new PacketPlayOutEntityDestroy(entityIds);
  }

  @Override
  public Object createPacketPlayOutEntityTeleport(int entityId, @NonNull Location location, boolean onGround) {
    // Throws before the shared serializer is touched, so its contents stay as they were.
    if (location == null) {
      throw new NullPointerException("location is marked non-null but is null");
    }

    serializer.clear();
    serializer.d(entityId);
    serializer.writeDouble(location.getX());
    serializer.writeDouble(location.getY());
    serializer.writeDouble(location.getZ());

    // Angles become 256ths of a turn: yaw 90 gives 90 * 256 / 360 = 64, and yaw 270 gives 192,
    // which the byte cast stores as -64 with the same bits 0xC0.
    serializer.writeByte((byte)((int)(location.getYaw() * 256.0F / 360.0F)));
    // Pitch uses the same scale, so -45 becomes -32.
    serializer.writeByte((byte)((int)(location.getPitch() * 256.0F / 360.0F)));

    serializer.writeBoolean(onGround);
    // The packet is read from the filled buffer in the order the writes above follow.
    return new PacketPlayOutEntityTeleport(serializer);
  }

  @Override
  public Object createPacketPlayOutEntityMetadata(int entityId, Object... objects) {
    // Wraps the varargs in a list and uses the list overload, so both paths filter and serialize
    // alike.
    return createPacketPlayOutEntityMetadata(entityId, Arrays.asList(objects));
  }

  @Override
  public Object createPacketPlayOutEntityMetadata(int entityId, @NonNull List<Object> datawatcherItems) {
    if (datawatcherItems == null) {
      throw new NullPointerException("datawatcherItems is marked non-null but is null");
    }
    // Keeps only DataWatcher.b entries, dropping objects of any other type and nulls without
    // error.
    final List<DataWatcher.b<?>> watchableObjects = datawatcherItems.stream()
      .filter(o -> o instanceof DataWatcher.b<?>)
      .map(o -> (DataWatcher.b<?>)o).collect(Collectors.toList());

    serializer.clear();
    serializer.d(entityId);

    for (DataWatcher.b<?> dataValue : watchableObjects) {
      // Each item writes itself into the buffer after the entity id, in list order.
      dataValue.a(serializer);
    }

    // 255 closes the item list; with no matching items the buffer holds just the id and this byte.
    serializer.writeByte(255);

    return new PacketPlayOutEntityMetadata(serializer);
  }

  private net.minecraft.core.Vector3f rot(float[] floats) {
    net.minecraft.core.Vector3f rotations;
    // Only an array of exactly three values is used; {10, 20} or {1, 2, 3, 4} both give 0, 0, 0.
    if(floats.length == 3) {
      rotations = new net.minecraft.core.Vector3f(floats[0], floats[1], floats[2]);
    } else {
      rotations = new net.minecraft.core.Vector3f(0,0,0);
    }
    return rotations;
  }
}
