/*
 * Translates the library's version-neutral calls into the server's internal packet and entity
 * classes. Outbound methods build client-bound packets for screens, window contents, equipment,
 * entity data, sign text, removal and teleport, and return them as Object for the caller to send,
 * for example through sendPacket. Inbound methods unpack received serverbound packets into
 * WindowClick or UseEntity, and testPacket tells the packet kinds apart. Item drops and armor
 * stands are built against the world's internal level only to obtain ids and spawn packets, with
 * getEntity supplying a local ServerEntity. getPlayer unwraps a Bukkit player to its ServerPlayer
 * for connection and menu access.
 */
package cz.lorvivex.blibs.spigot.nms.v1_21_R4;

import com.mojang.datafixers.util.Pair;

import cz.lorvivex.blibs.spigot.nms.NmsAdapter;
import cz.lorvivex.blibs.spigot.nms.containers.ArmorStandInteract;
import cz.lorvivex.blibs.spigot.nms.containers.ItemPacket;
import cz.lorvivex.blibs.spigot.nms.containers.UseEntity;
import cz.lorvivex.blibs.spigot.nms.containers.WindowClick;
import cz.lorvivex.blibs.spigot.packets.Packets;
import cz.lorvivex.blibs.spigot.packets.Vector3f;
import cz.lorvivex.blibs.spigot.packets.armorstand.enums.PropsArmorStand;
import cz.lorvivex.blibs.spigot.packets.gui.enums.PacketGUIType;

import io.netty.channel.Channel;
import io.papermc.paper.adventure.PaperAdventure;

import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Rotations;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundTakeItemEntityPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.protocol.game.ServerboundCommandSuggestionPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerPlayerConnection;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.block.CraftSign;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class NMSimpl implements NmsAdapter {
    @Override
    public Object PacketPlayOutOpenWindow(int id, PacketGUIType type, Component component) {
        // This is an exhaustive switch expression over PacketGUIType with no default, so a new
        // enum constant needs a case here before this compiles. The Adventure title is converted
        // to a vanilla component for the packet.
        MenuType<?> windowType = switch (type) {
            case CHEST9X6 -> MenuType.GENERIC_9x6;
            case CHEST9X5 -> MenuType.GENERIC_9x5;
            case CHEST9X4 -> MenuType.GENERIC_9x4;
            case CHEST9X3 -> MenuType.GENERIC_9x3;
            case CHEST9X2 -> MenuType.GENERIC_9x2;
            case CHEST9X1 -> MenuType.GENERIC_9x1;
            case CHEST3X3 -> MenuType.GENERIC_3x3;
            case ANVIL -> MenuType.ANVIL;
            case BEACON -> MenuType.BEACON;
            case BLAST_FURNACE -> MenuType.BLAST_FURNACE;
            case BREWING_STAND -> MenuType.BREWING_STAND;
            case CRAFTING -> MenuType.CRAFTING;
            case ENCHANTMENT -> MenuType.ENCHANTMENT;
            case FURNACE -> MenuType.FURNACE;
            case GRINDSTONE -> MenuType.GRINDSTONE;
            case HOPPER -> MenuType.HOPPER;
            case LECTERN -> MenuType.LECTERN;
            case LOOM -> MenuType.LOOM;
            case MERCHANT -> MenuType.MERCHANT;
            case CARTOGRAPHY -> MenuType.CARTOGRAPHY_TABLE;
            case SMOKER -> MenuType.SMOKER;
            case STONECUTTER -> MenuType.STONECUTTER;
            case SHULKER_BOX -> MenuType.SHULKER_BOX;
            case SMITHING -> MenuType.SMITHING;
        };
        return new ClientboundOpenScreenPacket(id, windowType, PaperAdventure.asVanilla(component));
    }

    @Override
    public Object PacketPlayOutWindowItems(int containerId, List<ItemStack> itemStacks) {
        // A null entry becomes the empty stack instead of being dropped, so list index n stays
        // slot n. For example, [sword, null, apple] fills slots 0, 1 and 2, with slot 1 empty.
        NonNullList<net.minecraft.world.item.ItemStack> list = NonNullList.createWithCapacity(itemStacks.size());
        net.minecraft.world.item.ItemStack emptyStack = net.minecraft.world.item.ItemStack.EMPTY;
        for (ItemStack itemStack : itemStacks) {
            if (itemStack == null) {
                list.add(emptyStack);
                continue;
            }
            list.add(CraftItemStack.asNMSCopy(itemStack));
        }
        // The cursor (carried) item is always sent as empty.
        return new ClientboundContainerSetContentPacket(containerId, 0, list, emptyStack);
    }

    @Override
    public WindowClick PacketPlayInWindowClick(Player player, Object obj) {
        if (obj instanceof ServerboundContainerClickPacket packet) {
            AbstractContainerMenu inventory = getPlayer(player).containerMenu;
            int invSize = inventory.slots.size();
            int slot = packet.getSlotNum();
            int button = packet.getButtonNum();
            ClickType clickType = packet.getClickType();
            net.minecraft.world.item.ItemStack current;
            // For a THROW, or for a slot outside the menu (such as a negative outside-window
            // click), there is no slot to read, so the packet's carried item is reported instead.
            if (clickType.equals(ClickType.THROW) || slot <= -1 || slot >= invSize) {
                current = packet.getCarriedItem();
            } else {
                current = inventory.getSlot(slot).getItem();
            }
            net.minecraft.world.item.ItemStack swapTop = net.minecraft.world.item.ItemStack.EMPTY;
            // Only number-key swaps with button 0–8 pick a hotbar item; any other button leaves
            // swapTop empty.
            if (clickType.equals(ClickType.SWAP) && button >= 0 && button < 9) {
                // hotbar slots are the last nine slots of the open menu, but the player's own
                // inventory menu ends with the offhand slot after them
                int hotkey = invSize - (inventory instanceof InventoryMenu ? 10 : 9) + button;
                // Guards against menus too small to hold a hotbar at the computed index.
                if (hotkey >= 0 && hotkey < invSize) {
                    swapTop = inventory.slots.get(hotkey).getItem();
                }
            }
            // The click type is passed as its enum ordinal, so consumers depend on the order of
            // ClickType's constants.
            return new WindowClick(slot,button, clickType.ordinal(), CraftItemStack.asBukkitCopy(packet.getCarriedItem()),CraftItemStack.asBukkitCopy(current), CraftItemStack.asBukkitCopy(swapTop));
        }
        return null;
    }

    @Override
    public Object PacketPlayOutCloseWindow(int containerId) {
        return new ClientboundContainerClosePacket(containerId);
    }

    @Override
    public Object PacketPlayOutSpawnEntityLiving(Object object) {
        // The caller must pass an internal LivingEntity; any other object fails this cast with
        // ClassCastException.
        LivingEntity livingEntity = (LivingEntity) object;
        return livingEntity.getAddEntityPacket(getEntity(livingEntity));
    }
    /**
     * The ServerEntity is built only so getAddEntityPacket can read it. Its broadcast lambda sends
     * to seenBy, which starts empty here.
     */
    private ServerEntity getEntity(Entity entity) {
        EntityType<?> type = entity.getType();
        ReferenceOpenHashSet<ServerPlayerConnection> seenBy = new ReferenceOpenHashSet<>();
        return new ServerEntity((ServerLevel) entity.level(), entity, type.updateInterval(), type.trackDeltas(), (p) -> seenBy.forEach((connection) -> {
            connection.send(p);
        }), seenBy);
    }

    @Override
    public ItemPacket Item(Location location, ItemStack itemStack) {
        // The entity is constructed on the world's level at the location, from a converted copy of
        // the item.
        ItemEntity item = new ItemEntity(((CraftWorld) location.getWorld()).getHandle(),location.getX(), location.getY(), location.getZ(), CraftItemStack.asNMSCopy(itemStack));
        item.setNoGravity(true);
        // The entity itself is returned with its packet and id, so ItemPickup and metadata updates
        // can use it later.
        return new ItemPacket(item.getAddEntityPacket(getEntity(item)), item.getId(), item);
    }

    @Override
    public Object ItemPickup(Player to, Object object) {
        ItemEntity itemEntity = (ItemEntity) object;
        if (itemEntity == null) return null;
        // The pickup packet uses the drop's id, the receiving player's entity id and the current
        // stack count.
        return new ClientboundTakeItemEntityPacket(itemEntity.getId(), getPlayer(to).getId(), itemEntity.getItem().getCount());
    }

    @Override
    public Object PacketPlayOutEntityEquipment(int id, ItemStack[] equips) {
        List<Pair<EquipmentSlot, net.minecraft.world.item.ItemStack>> list = new ArrayList<>();
        int i = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.equals(EquipmentSlot.BODY)) continue;
            net.minecraft.world.item.ItemStack itemStack = CraftItemStack.asNMSCopy(equips[i++]);
            if (itemStack != null) list.add(new Pair<>(slot, itemStack));
        }
        return new ClientboundSetEquipmentPacket(id, list);
    }

    @Override
    public void PacketPlayOutEntityMetadata(int entityId, Object entityObject, boolean sendAllData, Player player) {
        Entity entity = (Entity) entityObject;
        // packAll collects every synced value of the entity. The packet goes straight to the
        // player, but only if that player can see the entity.
        List<SynchedEntityData.DataValue<?>> dataItem = entity.getEntityData().packAll();
        if (player.canSee(entity.getBukkitEntity())) {
            getPlayer(player).connection.send(new ClientboundSetEntityDataPacket(entity.getId(), dataItem));
        }
    }

    @Override
    public Object PacketPlayOutTileEntityData(Location location, String[] lines) {
        if (location.getBlock().getState() instanceof CraftSign<?> sign) {
            // A detached sign block entity is built at the block's coordinates with the current
            // block state, only to produce an update packet.
            SignBlockEntity signEntity = new SignBlockEntity(new BlockPos(location.getBlockX() , location.getBlockY() , location.getBlockZ()), sign.getHandle());
            net.minecraft.network.chat.Component[] empty = new net.minecraft.network.chat.Component[]{CommonComponents.EMPTY,CommonComponents.EMPTY,CommonComponents.EMPTY,CommonComponents.EMPTY};
            net.minecraft.network.chat.Component[] nms = CraftSign.sanitizeLines(lines);
            // Front lines come from the sanitized input, and the back is four empty lines. The
            // text is black and not glowing.
            SignText text = new SignText(nms, empty, DyeColor.BLACK, false);
            signEntity .setText(text, true);
            signEntity .setLevel(((CraftWorld) location.getWorld()).getHandle());
            return signEntity .getUpdatePacket();
        }
        return null;
    }


    @Override
    public ArmorStandInteract ArmorStand(World world, double x, double y, double z) {
        // The stand is constructed but never added to the world, and its id is kept for later
        // packets.
        ArmorStand armorStand = new ArmorStand(((CraftWorld) world).getHandle(), x, y, z);
        return new ArmorStandInteract(armorStand, armorStand.getId());
    }

    @Override
    public void setArmorStand(Object object, PropsArmorStand type, Object value) {
        ArmorStand armorStand = (ArmorStand) object;
        switch (type) {
            case ARMS -> armorStand.setShowArms((boolean) value);
            case BASE_PLATE -> armorStand.setNoBasePlate((boolean) value);
            case SMALL -> armorStand.setSmall((boolean) value);
            case MARKER -> armorStand.setMarker((boolean) value);
            case NAME_VISIBLE -> armorStand.setCustomNameVisible((boolean) value);
            case INVISIBLE -> armorStand.setInvisible((boolean) value);
            case GLOW -> armorStand.setGlowingTag((boolean) value);
            case HEAD_POSE -> armorStand.setHeadPose(rot((float[]) value));
            case BODY_POSE -> armorStand.setBodyPose(rot((float[]) value));
            case LEFT_ARM_POSE -> armorStand.setLeftArmPose(rot((float[]) value));
            case RIGHT_ARM_POSE -> armorStand.setRightArmPose(rot((float[]) value));
            case LEFT_LEG_POSE -> armorStand.setLeftLegPose(rot((float[]) value));
            case RIGHT_LEG_POSE -> armorStand.setRightLegPose(rot((float[]) value));
            case NAME -> armorStand.setCustomName(PaperAdventure.asVanilla((Component) value));
        }
    }

    @Override
    public UseEntity PacketPlayInUseEntity(Object object) {
        if (object instanceof ServerboundInteractPacket packet) {
            final Object[] objects = new Object[2];
            packet.dispatch(new ServerboundInteractPacket.Handler() {
                public void onInteraction(@NotNull InteractionHand hand) {
                }

                @Override
                public void onInteraction(@NotNull InteractionHand hand, @NotNull Vec3 pos) {
                    objects[0] = hand;
                    objects[1] = pos;
                }

                public void onAttack() {
                }
            });
            // Off-hand interactions are ignored and return null.
            if (objects[0] == InteractionHand.MAIN_HAND) {
                Vec3 vec = (Vec3) objects[1];
                return new UseEntity(packet.getEntityId(), packet.isUsingSecondaryAction(), new Vector3f((float) vec.x(), (float) vec.y(), (float) vec.z()));
            }
        }
        return null;
    }


    @Override
    public boolean testPacket(Object packetObject, Packets packets) {
        // This is an exhaustive switch with no default, so every Packets constant must be handled.
        return switch (packets) {
            case OPEN_GUI -> packetObject instanceof ClientboundOpenScreenPacket;
            case ENTITY_USE -> packetObject instanceof ServerboundInteractPacket;
            case GUI_CLOSE -> packetObject instanceof ServerboundContainerClosePacket;
            case GUI_CLICK -> packetObject instanceof ServerboundContainerClickPacket;
        };
    }

    private ServerPlayer getPlayer(Player player) {
        return ((CraftPlayer)player).getHandle();
    }

    @Override
    public int nextContainer(Player player) {
        return getPlayer(player).nextContainerCounter();
    }

    @Override
    public Channel getChannel(Player player) {
        return getPlayer(player).connection.connection.channel;
    }

    @Override
    public void sendPacket(Player player, Object object) {
        // Objects that are not packets are silently ignored.
        if (object instanceof Packet<?> packet) getPlayer(player).connection.send(packet);
    }

    @Override
    public int tabCompleteLength(Object paket) {
        // Returns the length of the typed command text, or 0 for any other packet.
        if (paket instanceof ServerboundCommandSuggestionPacket packet) return packet.getCommand().length();
        return 0;
    }

    @Override
    public Object createPacketPlayOutEntityDestroy(int... entityIds) {
        return new ClientboundRemoveEntitiesPacket(entityIds);
    }

    @Override
    public Object createPacketPlayOutEntityTeleport(Object entityObj, Location location) {
        Entity entity = (Entity) entityObj;
        // The position is set first, so the packet carries the new location, absolute (no relative flags).
        entity.setPos(location.getX(), location.getY(), location.getZ());
        return new ClientboundTeleportEntityPacket(
                entity.getId(), PositionMoveRotation.of(entity), Set.of(), true);
    }

    /**
     * Builds a pose from exactly three floats, in the order x, y, z. Any other length gives a zero
     * pose, and a null array throws NullPointerException.
     */
    private Rotations rot(final float[] pose) {
        if (pose.length == 3) {
            return new Rotations(pose[0], pose[1], pose[2]);
        } else {
            return new Rotations(0f, 0f, 0f);
        }
    }
}
