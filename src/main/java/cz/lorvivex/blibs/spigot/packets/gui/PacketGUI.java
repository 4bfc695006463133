package cz.lorvivex.blibs.spigot.packets.gui;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.nms.NmsAdapter;
import cz.lorvivex.blibs.spigot.packets.gui.enums.PacketGUIEventType;
import cz.lorvivex.blibs.spigot.packets.gui.enums.PacketGUIType;
import cz.lorvivex.blibs.spigot.packets.gui.events.IPacketGUIEvent;
import cz.lorvivex.blibs.spigot.packets.gui.events.PacketGUIClickEvent;
import cz.lorvivex.blibs.spigot.packets.gui.events.PacketGUICloseEvent;
import cz.lorvivex.blibs.spigot.packets.gui.events.PacketGUIOpenEvent;
import cz.lorvivex.blibs.spigot.packets.gui.events.PacketGUIUpdateEvent;
import cz.lorvivex.blibs.spigot.utils.item.CustomItemStack;
import cz.lorvivex.blibs.spigot.utils.item.ItemUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A window that exists only in packets: the server holds no container for it. Each viewer gets
 * its own window id, and PacketHandler routes that viewer's clicks and closing back here.
 */
public class PacketGUI {

    private final PacketGUIType type;
    private final CustomItemStack[] items;
    private final Map<PacketGUIEventType, IPacketGUIEvent> events = new EnumMap<>(PacketGUIEventType.class);
    // Viewer -> window id of the window sent to that viewer.
    private final Map<Player, Integer> viewers = new ConcurrentHashMap<>();
    private Component title;
    // Milliseconds between timed updates, -1 for none.
    private int updateDelay = -1;

    public PacketGUI(final PacketGUIType type) {
        this(type, Component.empty());
    }

    public PacketGUI(final PacketGUIType type, final Component title) {
        this.type = type;
        this.title = title;
        this.items = new CustomItemStack[type.getSize()];
    }

    public void setTitle(final Component title) {
        this.title = title;
    }

    public int getUpdateDelay() {
        return this.updateDelay;
    }

    public void setUpdateDelay(final int updateDelay) {
        this.updateDelay = updateDelay;
    }

    public PacketGUI setItem(final CustomItemStack item, final int slot) {
        this.items[slot] = item;
        return this;
    }

    /**
     * Null for an empty slot and for raw slots outside the GUI (the player's inventory, -999).
     */
    public CustomItemStack getItem(final int slot) {
        return slot < 0 || slot >= this.items.length ? null : this.items[slot];
    }

    public PacketGUI setClickEvent(final PacketGUIClickEvent event) {
        this.events.put(PacketGUIEventType.CLICK, event);
        return this;
    }

    public PacketGUI setOpenEvent(final PacketGUIOpenEvent event) {
        this.events.put(PacketGUIEventType.OPEN, event);
        return this;
    }

    public PacketGUI setCloseEvent(final PacketGUICloseEvent event) {
        this.events.put(PacketGUIEventType.CLOSE, event);
        return this;
    }

    public PacketGUI setUpdateEvent(final PacketGUIUpdateEvent event) {
        this.events.put(PacketGUIEventType.UPDATE, event);
        return this;
    }

    public IPacketGUIEvent getEvent(final PacketGUIEventType type) {
        return this.events.get(type);
    }

    public Collection<Player> getViewers() {
        return this.viewers.keySet();
    }

    public int getSize() {
        return this.type.getSize();
    }

    public void open(final Player player) {
        final NmsAdapter nms = BLibs.nms();
        final int id = nms.nextContainer(player);
        // Registered before the window packet goes out, because PacketHandler.playOut fires OPEN
        // only for players with a packet GUI. A GUI opened from another one takes its place.
        final PacketGUI previous = BLibs.getApi().getPacketGuiHandler().data.put(player, this);
        if (previous != null && previous != this)
            previous.viewers.remove(player);
        this.viewers.put(player, id);
        nms.sendPacket(player, nms.PacketPlayOutOpenWindow(id, this.type, this.title));
        update(player);
    }

    public void close(final Player player) {
        final Integer id = this.viewers.remove(player);
        if (id == null)
            return;
        BLibs.getApi().getPacketGuiHandler().data.remove(player, this);
        BLibs.nms().sendPacket(player, BLibs.nms().PacketPlayOutCloseWindow(id));
        // Items the client moved while clicking are put back.
        player.updateInventory();
    }

    /**
     * Sends the items again to one viewer, with that viewer's placeholders.
     */
    public void update(final Player player) {
        final Integer id = this.viewers.get(player);
        if (id == null)
            return;
        final boolean papi = Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI");
        final List<ItemStack> stacks = new ArrayList<>(this.items.length);
        for (final CustomItemStack item : this.items)
            stacks.add(item == null ? null : papi ? ItemUtils.parseItemStack(player, item) : item.getStack());
        BLibs.nms().sendPacket(player, BLibs.nms().PacketPlayOutWindowItems(id, stacks));
    }

    /**
     * Fires UPDATE, then sends the items to every viewer.
     */
    public void update() {
        final PacketGUIUpdateEvent event = (PacketGUIUpdateEvent) this.events.get(PacketGUIEventType.UPDATE);
        if (event != null)
            event.onUpdate();
        this.viewers.keySet().forEach(this::update);
    }
}
