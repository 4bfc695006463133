/*
 * Translates a plugin-facing packet API into the server's internal network and entity classes for
 * one server build. Most methods build clientbound packets and return them as plain Objects.
 * Others decode serverbound click, interact and command-suggestion packets into small container
 * records. A caller typically gets a packet Object from one method and passes it to sendPacket,
 * which forwards only real network Packets. Entities created here (item entities, armor stands)
 * are not added to any world by this code, so callers keep the returned entity handle and pass it
 * back into setArmorStand, ItemPickup, metadata and teleport calls.
 */
package cz.lorvivex.blibs.spigot.nms.v1_21_R1;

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
import java.util.Objects;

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

/**
 * Has no fields, so every method works only from its arguments and the player's live server-side
 * state.
 */
public class NMSimpl implements NmsAdapter {
    @Override
    public Object PacketPlayOutOpenWindow(int containerId, PacketGUIType type, Component text) {
        // A switch expression over an enum must be exhaustive, so any new PacketGUIType constant
        // needs a case here before this compiles.
        MenuType<?> windowType = switch (type) {
            case CHEST9X1 -> MenuType.GENERIC_9x1;
            case CHEST9X2 -> MenuType.GENERIC_9x2;
            case CHEST9X3 -> MenuType.GENERIC_9x3;
            case CHEST9X4 -> MenuType.GENERIC_9x4;
            case CHEST9X5 -> MenuType.GENERIC_9x5;
            case CHEST9X6 -> MenuType.GENERIC_9x6;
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
            case SMOKER -> MenuType.SMOKER;
            case CARTOGRAPHY -> MenuType.CARTOGRAPHY_TABLE;
            case STONECUTTER -> MenuType.STONECUTTER;
            case SHULKER_BOX -> MenuType.SHULKER_BOX;
            case SMITHING -> MenuType.SMITHING;
        };
        // The Adventure title is converted to a vanilla chat component because the packet
        // constructor only accepts the vanilla type.
        return new ClientboundOpenScreenPacket(containerId, windowType, PaperAdventure.asVanilla(text));
    }

    /**
     * Null entries become the shared empty stack rather than being skipped, so slot indexes stay
     * aligned: [sword, null, apple] fills slots 0, 1 and 2 with sword, empty and apple. The packet
     * is sent with state id 0 and an empty carried item.
     */
    @Override
    public Object PacketPlayOutWindowItems(int containerId, List<ItemStack> items) {
        //Convert Underlaying items
        NonNullList<net.minecraft.world.item.ItemStack> itemStacks = NonNullList.createWithCapacity(items.size());
        net.minecraft.world.item.ItemStack air = net.minecraft.world.item.ItemStack.EMPTY;
        for (ItemStack stack : items) {
            if (stack == null) {
                itemStacks.add(air);
            } else {
                itemStacks.add(CraftItemStack.asNMSCopy(stack));
            }
        }
        //Create packet

        return new ClientboundContainerSetContentPacket(containerId, 0, itemStacks, net.minecraft.world.item.ItemStack.EMPTY);
    }

    /**
     * Returns null for any packet that is not a container click. The current item is read from the
     * player's open menu at the moment of the call, so it reflects whatever that slot holds then.
     */
    @Override
    public WindowClick PacketPlayInWindowClick(Player player, Object packet) {
        if(packet instanceof ServerboundContainerClickPacket clickPacket) {
            AbstractContainerMenu menu = getPlayer(player).containerMenu;
            int invSize = menu.slots.size();
            int slot = clickPacket.getSlotNum(); // -999 dh click
            int button = clickPacket.getButtonNum();
            ClickType clickType = clickPacket.getClickType();


            net.minecraft.world.item.ItemStack current;
            // Checking the bounds before menu.getSlot avoids an index exception for the
            // outside-window slot -999 and for any slot number beyond the menu's size.
            if(clickType.equals(ClickType.THROW) || slot < 0 || slot >= invSize) {
                // Vanilla nenačítá current item při drop/dh
                current = clickPacket.getCarriedItem();
            } else {
                current = menu.getSlot(slot).getItem();
            }

            net.minecraft.world.item.ItemStack swapTop = net.minecraft.world.item.ItemStack.EMPTY;
            // Number keys 1 to 9 arrive as SWAP with button 0 to 8. The hotbar is the last nine
            // entries of menu.slots, so in a 63-slot 9x3 chest menu, button 2 maps to 63 - 9 + 2 =
            // 56; the player's own inventory menu ends with the offhand slot, after the hotbar.
            // Other buttons, such as the offhand swap, leave swapTop empty.
            if(clickType.equals(ClickType.SWAP) && button >= 0 && button < 9) {
                int hotkey = invSize - (menu instanceof InventoryMenu ? 10 : 9) + button;
                // Small menus can give an index outside the list: with 5 slots, button 0 gives 5 -
                // 9 + 0 = -4, so swapTop stays empty.
                if(hotkey >= 0 && hotkey < invSize) {
                    swapTop = menu.slots.get(hotkey).getItem();
                }
            }

            // The click type is passed as its ordinal, so the receiver depends on ClickType's
            // declaration order. The three stacks are converted to Bukkit stacks after the slot
            // checks above.
            return new WindowClick(
                    slot,
                    button,
                    clickType.ordinal(),
                    CraftItemStack.asBukkitCopy(clickPacket.getCarriedItem()),
                    CraftItemStack.asBukkitCopy(current),
                    CraftItemStack.asBukkitCopy(swapTop)
            );
        }
        return null;
    }

    @Override
    public Object PacketPlayOutCloseWindow(int id) {
        return new ClientboundContainerClosePacket(id);
    }

    @Override
    public Object PacketPlayOutSpawnEntityLiving(Object entity) {
        LivingEntity livingEntity = (LivingEntity) entity;
        // The cast fails with ClassCastException for anything that is not a LivingEntity. The
        // spawn packet needs a ServerEntity tracker, which getEntity builds for this one call.
        return livingEntity.getAddEntityPacket(getEntity(livingEntity));
    }

    /**
     * Builds a tracker just so getAddEntityPacket has one. Its broadcast sends to the connections
     * in seenBy, but the set starts empty and nothing here adds to it, so a broadcast through it
     * reaches no connection. The update interval and delta tracking come from the entity's type.
     */
    private ServerEntity getEntity(Entity entity){
        EntityType<?> type = entity.getType();
        ReferenceOpenHashSet<ServerPlayerConnection> seenBy = new ReferenceOpenHashSet<>();
        return new ServerEntity(((ServerLevel) entity.level()), entity, type.updateInterval(), type.trackDeltas(), packet -> {
            seenBy.forEach(connection -> {
                connection.send(packet);
            });
        }, seenBy);
    }

    @Override
    public ItemPacket Item(Location location, ItemStack itemStack){
        // create entity
        ItemEntity entity = new ItemEntity(((CraftWorld) location.getWorld()).getHandle(), location.getX(), location.getY(), location.getZ(), CraftItemStack.asNMSCopy(itemStack));
        // Gravity is turned off, so the entity's position follows only the spawn data and later
        // teleports. The caller keeps the returned entity and passes it to ItemPickup later.
        entity.setNoGravity(true);
        return new ItemPacket(entity.getAddEntityPacket(getEntity(entity)), entity.getId(), entity);
    }

    @Override
    public Object ItemPickup(Player player, Object entityObject){
        ItemEntity entity = (ItemEntity) entityObject;
        // Casting null succeeds, so a null handle reaches this check and yields no packet instead
        // of a NullPointerException.
        if(entity == null) return null;
        // The pickup animation uses the item's current stack count and the player's entity id as
        // the collector.
        return new ClientboundTakeItemEntityPacket(entity.getId(), getPlayer(player).getId(), entity.getItem().getCount());
    }

    @Override
    public Object PacketPlayOutEntityEquipment(int id, ItemStack[] stacks) {
        List<Pair<EquipmentSlot, net.minecraft.world.item.ItemStack>> list = new ArrayList<>();
        int index = 0;
        // The stacks array is read in the order of EquipmentSlot's constants, with BODY skipped.
        // It therefore needs one entry per remaining slot, and a shorter array throws
        // ArrayIndexOutOfBoundsException. Entries whose converted stack is null are left out of
        // the packet.
        for(EquipmentSlot slot : EquipmentSlot.values()) {
            if(slot.equals(EquipmentSlot.BODY)) continue;
            net.minecraft.world.item.ItemStack stack = CraftItemStack.asNMSCopy(stacks[index++]);
            if(stack != null)
                list.add(new Pair<>(slot, stack));
        }
        return new ClientboundSetEquipmentPacket(id, list);
    }

    @Override
    public void PacketPlayOutEntityMetadata(int id, Object tracker, boolean forceUpdateAll, Player player) {
        Entity entity = (Entity) tracker;
        // packAll takes every synced value, not only changed ones, so each call resends the
        // entity's full metadata. A null result means nothing is sent.
        List<SynchedEntityData.DataValue<?>> dataValues = entity.getEntityData().packAll();
        if (dataValues != null) {
            // The packet goes only to this one player, and only while that player can see the
            // entity.
            if (player.canSee(entity.getBukkitEntity())) {
                getPlayer(player).connection.send(new ClientboundSetEntityDataPacket(entity.getId(), dataValues));
            }
        }
    }

    @Override
    public Object PacketPlayOutTileEntityData(Location location, String[] lines) {
        // Returns null unless the block at the location currently holds a sign.
        if(location.getBlock().getState() instanceof CraftSign<?> craftSign) {

            // A detached sign block entity is built from the live block's position and state. Its
            // front text is replaced only inside the packet, and the world block is left
            // unchanged.
            SignBlockEntity sign = new SignBlockEntity(new BlockPos(location.getBlockX(), location.getBlockY(),location.getBlockZ()), craftSign.getHandle());
            net.minecraft.network.chat.Component[] empty = {CommonComponents.EMPTY, CommonComponents.EMPTY, CommonComponents.EMPTY, CommonComponents.EMPTY};
            net.minecraft.network.chat.Component[] components = CraftSign.sanitizeLines(lines);
            // The back side gets four empty lines, and the front is black and not glowing whatever
            // the real sign has.
            SignText text = new SignText(components, empty, DyeColor.BLACK, false);

            sign.setText(text, true);
            // The world is set before the update packet is built from this detached block entity.
            sign.setLevel(((CraftWorld)location.getWorld()).getHandle());
            return sign.getUpdatePacket();
        }
        return null;
    }

    @Override
    public ArmorStandInteract ArmorStand(World world, double x, double y, double z) {
        // The stand is created in the given world's server level at x, y and z. Its id is returned
        // next to it so callers can address it in later packets.
        ArmorStand stand = new ArmorStand(((CraftWorld) world).getHandle(), x, y, z);
        return new ArmorStandInteract(stand, stand.getId());
    }

    @Override
    public void setArmorStand(Object stand, PropsArmorStand type, Object value) {
        ArmorStand armorStand = (ArmorStand) stand;
        // The value's runtime type must match the property: Boolean for flags, float[] for poses,
        // Component for NAME. Any other type throws ClassCastException. BASE_PLATE sets "no base
        // plate", so true hides the plate.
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
    public UseEntity PacketPlayInUseEntity(Object packet) {
        if(packet instanceof ServerboundInteractPacket interact){
            // The anonymous handler cannot assign local variables, so it writes its results into
            // this array.
            Object[] objects = new Object[2];

            // dispatch calls just one handler method. Only the position variant fills the array,
            // so plain interactions and attacks leave objects[0] null and the method returns null.
            interact.dispatch(new ServerboundInteractPacket.Handler() {
                @Override
                public void onInteraction(@NotNull InteractionHand hand) {}
                @Override
                public void onInteraction(@NotNull InteractionHand hand, @NotNull Vec3 pos) {
                    objects[0] = hand;
                    objects[1] = pos;
                }
                @Override
                public void onAttack() {}
            });

            // Only main-hand interactions at a position are reported
            if(Objects.equals(objects[0], InteractionHand.MAIN_HAND)) {
                Vec3 position = (Vec3) objects[1];
                // The position is narrowed from double to float for the Vector3f container.
                return new UseEntity(interact.getEntityId(), interact.isUsingSecondaryAction(), new Vector3f((float)position.x, (float)position.y, (float)position.z));
            }
        }
        return null;
    }

    @Override
    public boolean testPacket(Object packet, Packets packetType) {
        // Needs a case for every Packets constant, and reports only whether the object is the
        // matching server packet class.
        return switch (packetType) {
            case GUI_CLICK -> packet instanceof ServerboundContainerClickPacket;
            case GUI_CLOSE -> packet instanceof ServerboundContainerClosePacket;
            case ENTITY_USE -> packet instanceof ServerboundInteractPacket;
            case OPEN_GUI -> packet instanceof ClientboundOpenScreenPacket;
        };
    }

    private ServerPlayer getPlayer(Player player) {
        // Throws ClassCastException for any Player that is not a CraftPlayer.
        return ((CraftPlayer) player).getHandle();
    }

    @Override
    public int nextContainer(Player player) {
        // Each call advances the player's own container counter, so the returned id should be used
        // for the window opened next.
        return getPlayer(player).nextContainerCounter();
    }

    @Override
    public Channel getChannel(Player player) {
        // Returns the player's Netty channel, reached through the game connection down to the
        // underlying network connection.
        return getPlayer(player).connection.connection.channel;
    }

    @Override
    public void sendPacket(Player player, Object packet) {
        // Objects that are not network Packets, including the null some builders here return, are
        // dropped without any error.
        if (packet instanceof Packet<?> nmsPacket) {
            getPlayer(player).connection.send(nmsPacket);
        }
    }

    @Override
    public int tabCompleteLength(Object packet) {
        if(packet instanceof ServerboundCommandSuggestionPacket tabCompletePacket) {
            // Returns 0 both for other packet types and for an empty command string.
            return tabCompletePacket.getCommand().length();
        }
        return 0;
    }

    @Override
    public Object createPacketPlayOutEntityDestroy(int... entityIds) {
        return new ClientboundRemoveEntitiesPacket(entityIds);
    }

    @Override
    public Object createPacketPlayOutEntityTeleport(Object entityObject, Location location) {
        Entity entity = (Entity) entityObject;
        // Moves the live entity object itself, because the teleport packet takes its coordinates
        // from the entity. The handle keeps the new position afterwards.
        entity.setPos(location.getX(), location.getY(), location.getZ());
        return new ClientboundTeleportEntityPacket(entity);
    }
    /**
     * Any array whose length is not 3 gives a zero pose: {10, 20} becomes (0, 0, 0). A null array
     * throws a NullPointerException.
     */
    private Rotations rot(float[] angles){
        Rotations rotations;
        if(angles.length == 3)
            rotations = new Rotations(angles[0], angles[1], angles[2]);
        else
            rotations = new Rotations(0, 0, 0);
        return rotations;
    }
}
