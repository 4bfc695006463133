/*
 * Puts a Netty duplex handler into each player's channel so every packet in or out passes through
 * playIn or playOut around the server's own "packet_handler" stage. An inbound packet first fires
 * a PacketPlayInEvent. It is dropped if that event is cancelled or playIn returns true; otherwise
 * it is passed on. playIn caps tab-complete length, rejects bad window-click slots, and routes
 * clicks, closes and entity-use packets to the packet GUIs and packet armor stands held by the
 * API. playOut fires GUI open callbacks and, as shown, never drops a packet.
 */
package cz.lorvivex.blibs.spigot.packets;

import com.cryptomorin.xseries.XMaterial;
import cz.lorvivex.blibs.shared.events.EventManager;
import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.BLibsAPI;
import cz.lorvivex.blibs.spigot.BLibsModules;
import cz.lorvivex.blibs.spigot.nms.NmsAdapter;
import cz.lorvivex.blibs.spigot.nms.containers.UseEntity;
import cz.lorvivex.blibs.spigot.nms.containers.WindowClick;
import cz.lorvivex.blibs.spigot.packets.armorstand.PacketArmorStand;
import cz.lorvivex.blibs.spigot.packets.events.PacketPlayInEvent;
import cz.lorvivex.blibs.spigot.packets.fixes.SoundBlocker;
import cz.lorvivex.blibs.spigot.packets.gui.PacketGUI;
import cz.lorvivex.blibs.spigot.packets.gui.enums.PacketGUIClickType;
import cz.lorvivex.blibs.spigot.packets.gui.enums.PacketGUIEventType;
import cz.lorvivex.blibs.spigot.packets.gui.events.ClickEvent;
import cz.lorvivex.blibs.spigot.packets.gui.events.PacketGUIClickEvent;
import cz.lorvivex.blibs.spigot.packets.gui.events.PacketGUICloseEvent;
import cz.lorvivex.blibs.spigot.packets.gui.events.PacketGUIOpenEvent;
import cz.lorvivex.blibs.spigot.packets.gui.items.PacketGUIClickableItem;
import cz.lorvivex.blibs.spigot.utils.item.CustomItemStack;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import me.arasple.mc.trmenu.module.display.MenuSession;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@SuppressWarnings({"unused", "deprecation"})
public class PacketHandler {
    private final BLibsAPI api;
    private final SoundBlocker blocker;
    // Set once from whether TrMenu is enabled at construction; playOut only looks up a MenuSession
    // when this is true.
    private final boolean trMenu;

    public PacketHandler(BLibs plugin, BLibsAPI pluginAPI, BLibsModules module) {
        this.api = pluginAPI;
        // blocker ends up null unless ProtocolLib is enabled and SoundBlocker.Enabled is true in
        // the module config, so every use must null-check it, as extractPlayers does.
        if (Bukkit.getPluginManager().isPluginEnabled("ProtocolLib")) {
            if (module.getModules().getBoolean("SoundBlocker.Enabled")) {
                this.blocker = new SoundBlocker(plugin, module);
            } else {
                this.blocker = null;
            }
        } else {
            plugin.getLogger().severe("ProtocolLib not found, disabling SoundBlocker.");
            this.blocker = null;
        }

        // Covers players already online when the handler is built; later joins are injected by
        // PacketHandlerListener.
        Bukkit.getOnlinePlayers().forEach(this::injectPlayer);

        pluginAPI.getListenerHandler().addListener(plugin, new PacketHandlerListener(this));
        this.trMenu = Bukkit.getPluginManager().isPluginEnabled("TrMenu");
    }

    public void injectPlayer(Player p) {
        // One handler per player, capturing p, so playIn and playOut always know which player the
        // packet belongs to.
        ChannelDuplexHandler channelDuplexHandler = new ChannelDuplexHandler() {

            @Override
            public void channelRead(ChannelHandlerContext channelHandlerContext, Object packet) {
                // When the event is cancelled or playIn returns true, super.channelRead is skipped
                // and the server never sees the packet.
                try {
                    PacketPlayInEvent event = new PacketPlayInEvent(p, packet);
                    EventManager.call(event);
                    if (event.isCancelled()) return;
                    if (playIn(packet, p)) {
                        return;
                    }
                    super.channelRead(channelHandlerContext, packet);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        super.channelRead(channelHandlerContext, packet);
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                }
            }

            @Override
            public void write(ChannelHandlerContext channelHandlerContext, Object packet, ChannelPromise channelPromise) {
                try {
                    // playOut as shown always returns false, so every outbound packet reaches
                    // super.write unless an exception is thrown.
                    if (playOut(packet, p)) {
                        return;
                    }
                    super.write(channelHandlerContext, packet, channelPromise);
                } catch (Exception e) {
                    e.printStackTrace();

                    try {
                        super.write(channelHandlerContext, packet, channelPromise);
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                }
            }
        };

        // Placed before the server's "packet_handler", it sees inbound packets before the server
        // does and outbound writes after the server issues them. The name "bLibs-" + player name
        // is what extractPlayer removes. Netty rejects a duplicate name, so injecting the same
        // player twice fails here and the error is only printed.
        try {
            BLibs.nms().getChannel(p).pipeline().addBefore("packet_handler", "bLibs-" + p.getName(), channelDuplexHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void extractPlayer(Player p) {
        final Channel ch = BLibs.nms().getChannel(p);
        // The removal runs on the channel's own event loop, so it does not race packet handling on
        // that channel. The returned future is ignored, so a missing handler name fails quietly
        // inside the task.
        ch.eventLoop().submit(() -> {
            ch.pipeline().remove("bLibs-" + p.getName());
            return null;
        });
    }

    // Unhooks all online players and then shuts down the sound blocker if one was created.
    public void extractPlayers() {
        Bukkit.getOnlinePlayers().forEach(this::extractPlayer);
        if (this.blocker != null) {
            this.blocker.destroy();
        }
    }

    public boolean playIn(Object packet, Player player) {
        final NmsAdapter nms = BLibs.nms();
        // Checked before everything else: any packet the adapter reports with a tab-complete
        // length over 300 is logged and dropped.
        final int length = nms.tabCompleteLength(packet);
        if (length > 300) {
            System.out.println("TabComplete from " + player.getName() + " was cancelled due to length of command being over the limit with length of " + length + ".");
            return true;
        }

        if (nms.testPacket(packet, Packets.GUI_CLICK)) {
            final WindowClick windowClick = nms.PacketPlayInWindowClick(player, packet);
            if (windowClick == null) return false;

            final Integer button = windowClick.button();
            final Integer rawSlot = windowClick.slot();
            final Integer mode = windowClick.clickType();

            // Example: mode 1 with slot -5 is blocked, mode 1 with slot -999 passes, and mode 0
            // with slot -5 passes this check. Any of these modes with a negative button is
            // blocked.
            if ((mode == 1 || mode == 2) && ((rawSlot < 0 && rawSlot != -999) || button < 0)) {
                System.out.println("[bCore] Slot in PacketPlayInWindowClick from " + player.getName() + " was " + rawSlot + " blocking.");
                return true;
            }

            // With no packet GUI open for this player, the click goes to the server untouched.
            final PacketGUI gui = api.getPacketGuiHandler().getGUI(player);

            if (gui != null) {
                final ItemStack clickedItem = windowClick.currentItem();
                final ItemStack cursorItem = windowClick.cursor();
                final ItemStack fromHotBar = windowClick.fromHotBar();

                PacketGUIClickType clickType = PacketGUIClickType.parse(mode, button, rawSlot);

                // An empty slot becomes an AIR placeholder, so the clickable check and ClickEvent
                // always get a non-null item.
                CustomItemStack item = gui.getItem(rawSlot);
                if (item == null) {
                    item = new CustomItemStack(XMaterial.AIR);
                }

                // A clickable item that returns true closes the GUI and drops the packet, and the
                // GUI-wide click event is then not fired.
                if (item instanceof PacketGUIClickableItem click && click.onClick(player, gui, clickType, rawSlot)) {
                    gui.close(player);
                    return true;
                }

                final PacketGUIClickEvent clickEvent = (PacketGUIClickEvent) gui.getEvent(PacketGUIEventType.CLICK);

                if (clickEvent != null) {
                    final ClickEvent event = new ClickEvent(gui, rawSlot);
                    event.setGuiItem(item);
                    event.setPlayer(player);
                    event.setType(clickType);
                    event.setClickedItem(clickedItem);
                    event.setCursor(cursorItem);
                    event.setFromHotBar(fromHotBar);
                    // A true result from the GUI-wide handler likewise closes the GUI and drops
                    // the packet.
                    if (clickEvent.onClick(event)) {
                        gui.close(player);
                        return true;
                    }
                }

                // Reached only if no handler closed the GUI. It resends the real inventory, then
                // the GUI contents, and the click packet still goes on to the server.
                player.updateInventory();

                gui.update(player);
            }

            return false;
        }

        if (nms.testPacket(packet, Packets.GUI_CLOSE)) {
            final PacketGUI gui = api.getPacketGuiHandler().getGUI(player);

            if (gui != null) {
                // The close callback runs before gui.close, and the close packet is still
                // forwarded.
                final PacketGUICloseEvent closeEvent = (PacketGUICloseEvent) gui.getEvent(PacketGUIEventType.CLOSE);
                if (closeEvent != null) {
                    closeEvent.onClose(player, gui);
                }

                gui.close(player);
            }

            return false;
        }

        if (nms.testPacket(packet, Packets.ENTITY_USE)) {
            final UseEntity useEntity = nms.PacketPlayInUseEntity(packet);
            if (useEntity != null) {
                // Only stands registered by PacketArmorStand.create are found by entity id. The
                // packet is forwarded whether or not a stand matched.
                final PacketArmorStand as = api.getPacketArmorStandHandler().getArmorStandList().get(useEntity.entityID());
                if (as != null && as.getEvent() != null) {
                    as.getEvent().onClick(as, player, useEntity.shiftClick(), useEntity.vector3f());
                }
            }
        }

        return false;
    }

    public boolean playOut(Object packet, Player player) {
        if (BLibs.nms().testPacket(packet, Packets.OPEN_GUI)) {
            // Acts only when the player has a packet GUI open. Any TrMenu session for the same
            // player is closed first, then the GUI's open callback fires.
            if (api.getPacketGuiHandler().hasOpenGUI(player)) {
                PacketGUI gui = api.getPacketGuiHandler().getGUI(player);
                if (this.trMenu) {
                    MenuSession session = MenuSession.SESSIONS.get(player.getUniqueId());
                    if (session != null) {
                        session.close(false, true);
                    }
                }
                PacketGUIOpenEvent openEvent = (PacketGUIOpenEvent) gui.getEvent(PacketGUIEventType.OPEN);
                if (openEvent != null) openEvent.onOpen(player, gui);
            }
        }

        return false;
    }
}
