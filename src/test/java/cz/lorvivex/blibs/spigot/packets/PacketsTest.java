/*
 * Drives the BLibs packet features against one shared server. Each test joins its own players,
 * taps their network pipeline with packets(), acts through the server's simulated clicks,
 * interactions and commands, then filters the captured list by class with of() to check what went
 * out or was forwarded. enable() has to run first: it starts the server and registers a player
 * expansion whose name placeholder the GUI and sign tests expect to be resolved. Each test that
 * joins players quits them at its end, so later tests meet a server without leftover players.
 * Captured lists are CopyOnWriteArrayLists because the channel handler appends to them while the
 * test thread reads and clears them.
 */
package cz.lorvivex.blibs.spigot.packets;

import static cz.lorvivex.blibs.Harness.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.lorvivex.blibs.Harness;
import cz.lorvivex.blibs.shared.dataholder.Config;
import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.packets.armorstand.PacketArmorStand;
import cz.lorvivex.blibs.spigot.packets.gui.PacketGUI;
import cz.lorvivex.blibs.spigot.packets.gui.PacketGUIHandler;
import cz.lorvivex.blibs.spigot.packets.gui.enums.PacketGUIClickType;
import cz.lorvivex.blibs.spigot.packets.gui.enums.PacketGUIType;
import cz.lorvivex.blibs.spigot.packets.item.PacketItem;
import cz.lorvivex.blibs.spigot.packets.sign.PacketSign;
import cz.lorvivex.blibs.spigot.utils.item.CustomItemStack;
import cz.lorvivex.blibs.spigot.utils.item.ItemUtils;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.kyori.adventure.text.Component;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundTakeItemEntityPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Packet GUIs, items, signs and armor stands of BLibs on the stand-in Paper server (1.21.4), with
 * a PlaceholderAPI plug-in enabled. What players get is read from their channel and inbox.
 */
class PacketsTest {

    /**
     * Static, so one temporary folder serves the whole class: enable() builds the server in it,
     * and the config test writes menu.yml and saved.yml there.
     */
    @TempDir
    static Path dir;
    static CraftServer server;

    @BeforeAll
    static void enable() throws Exception {
        // The name packets given here is the one handed back to Harness.stop in stop().
        server = Harness.paper(dir, "packets", "standin/plugins/PlaceholderAPI.yml");
        // Identifier player makes %player_name% resolve to the player's name. Any other params
        // return null, which PlaceholderAPI treats as unknown, leaving that placeholder text as
        // written.
        new PlaceholderExpansion() {
            public String getIdentifier() {
                return "player";
            }

            public String getAuthor() {
                return "test";
            }

            public String getVersion() {
                return "1";
            }

            public String onPlaceholderRequest(Player player, String params) {
                return params.equals("name") ? player.getName() : null;
            }
        }.register();
    }

    @AfterAll
    static void stop() {
        Harness.stop(server, "packets");
    }

    /** Packets the player is sent, and serverbound packets that get past BLibs to the server. */
    private static List<Object> packets(CraftPlayer player) {
        // Thread-safe because the handler below adds packets from the channel's event loop while
        // the test filters or clears the list.
        List<Object> seen = new CopyOnWriteArrayList<>();
        // Netty rejects a second handler with the same name, so call packets() only once per
        // player connection. Sitting just before packet_handler, it sees serverbound packets only
        // after every earlier handler has let them through.
        player.getHandle().connection.connection.channel.pipeline().addBefore("packet_handler", "test", new ChannelDuplexHandler() {
            @Override
            public void channelRead(ChannelHandlerContext ctx, Object msg) {
                // fireChannelRead is not called, so a recorded serverbound packet stops here and
                // never reaches packet_handler. The tests only count what got this far.
                seen.add(msg);
            }

            @Override
            public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
                // Outbound packets are recorded and then written on with the same promise, so the
                // client send still completes.
                seen.add(msg);
                ctx.write(msg, promise);
            }
        });
        return seen;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> of(List<Object> packets, Class<T> type) {
        // toList makes a snapshot in capture order, so packets that arrive later need a fresh
        // call. That is why each await predicate calls of() again.
        return (List<T>) packets.stream().filter(type::isInstance).toList();
    }

    @Test
    void guiOpensUpdatesRoutesClicksAndCloses() throws Exception {
        CraftPlayer alex = server.join("Alex", null);
        List<Object> sent = packets(alex);
        List<String> calls = new CopyOnWriteArrayList<>();
        // CHEST9X1 is a single row, so slots 0 to 8 are the GUI's. Slot 10 lands in the player's
        // inventory, reported below as invSlot -1 and playerInvSlot 10.
        PacketGUI gui = new PacketGUI(PacketGUIType.CHEST9X1, Component.text("Menu"))
                .setItem(ItemUtils.clickAble(Material.DIAMOND, data -> {
                    calls.add("item " + data.clickType() + " " + data.slot());
                    // The item handler records every click on slot 2 but answers true, asking to
                    // close, only for a right click.
                    return data.clickType() == PacketGUIClickType.RIGHT_CLICK;
                }), 2)
                .setClickEvent(event -> {
                    calls.add("gui " + event.getType() + " " + event.getInvSlot() + " " + event.getPlayerInvSlot());
                    // The GUI-wide handler closes only for slot 5, which holds no item here.
                    return event.getInvSlot() == 5;
                })
                .setOpenEvent((player, g) -> calls.add("open"))
                .setCloseEvent((player, g) -> calls.add("close"))
                .setUpdateEvent(() -> calls.add("update"));
        // A short delay, so the update event and the resent contents show up within the await
        // below.
        gui.setUpdateDelay(100);
        PacketGUIHandler handler = BLibs.getApi().getPacketGuiHandler();

        gui.open(alex);
        ClientboundOpenScreenPacket open = of(sent, ClientboundOpenScreenPacket.class).get(0);
        // The type and title come straight off the open packet; CHEST9X1 gives generic_9x1.
        assertEquals("generic_9x1 \"Menu\"", open.type() + " " + open.title());
        // Index 2 of the first content packet is the slot the diamond was set to.
        assertEquals("1 diamond", of(sent, ClientboundContainerSetContentPacket.class).get(0).items().get(2).toString());
        assertSame(gui, handler.getGUI(alex));
        // Waits until the update event has fired and more than two content packets have gone out,
        // i.e. the window was resent after opening.
        await(() -> calls.contains("update") && of(sent, ClientboundContainerSetContentPacket.class).size() > 2);

        // Arguments after the player are slot, button and mode. Mode 0 with button 0 is a left
        // click on the diamond; mode 1 on slot 10 is a shift-click in the player's inventory.
        server.click(alex, 2, 0, 0);
        server.click(alex, 10, 0, 1);
        // The item click runs the item handler first and then the GUI handler, both with slot 2.
        // The inventory shift-click reaches only the GUI handler. Update entries are filtered out
        // because their count depends on timing.
        assertEquals(List.of("open", "item LEFT_CLICK 2", "gui LEFT_CLICK 2 -1", "gui SHIFT_LEFT_CLICK -1 10"),
                calls.stream().filter(c -> !c.equals("update")).toList());
        // Neither handler answered true, so both clicks were forwarded and recorded.
        assertEquals(2, of(sent, ServerboundContainerClickPacket.class).size());

        // A clickable item or the click event answering true closes the GUI and drops the click.
        server.click(alex, 2, 1, 0);
        gui.open(alex);
        // The GUI handler answers true for slot 5, closing the reopened GUI.
        server.click(alex, 5, 0, 0);
        // One close packet per true answer. The serverbound count stays at 2, so neither closing
        // click was forwarded.
        assertEquals(2, of(sent, ClientboundContainerClosePacket.class).size());
        assertEquals(2, of(sent, ServerboundContainerClickPacket.class).size());
        // A true answer from the item handler also keeps the GUI handler from seeing that click.
        assertFalse(calls.contains("gui RIGHT_CLICK 2 -1"));
        assertFalse(handler.hasOpenGUI(alex));

        gui.open(alex);
        // Cleared after reopening, so this reopen's open event is not counted and only the close
        // remains.
        calls.clear();
        server.closeWindow(alex);
        assertEquals(List.of("close"), calls.stream().filter(c -> !c.equals("update")).toList());
        assertNull(handler.getGUI(alex));
        server.quit("Alex");
    }

    @Test
    void windowClickGuardDropsQuickMoveAndSwapWithBadSlotOrButton() {
        CraftPlayer bea = server.join("Bea", null);
        List<Object> passed = packets(bea);
        // slot, button, mode, forwarded
        int[][] cases = {{-5, 0, 1, 0}, {-1, 0, 2, 0}, {3, -1, 1, 0}, {-999, 0, 1, 1}, {-5, 0, 0, 1}, {3, 1, 2, 1}};
        // Quick move (mode 1) with slot -5 or button -1, and swap (mode 2) with slot -1, are
        // dropped. Slot -999 in mode 1, slot -5 in mode 0, and a swap of slot 3 with button 1 all
        // get through.
        for (int[] c : cases) {
            // Cleared before each click, so the count covers that click alone. No packet GUI is
            // open for Bea, so the guard acts without one.
            passed.clear();
            server.click(bea, c[0], c[1], c[2]);
            assertEquals(c[3], passed.size(), () -> "slot " + c[0] + " button " + c[1] + " mode " + c[2]);
        }
        server.quit("Bea");
    }

    @Test
    void clickTypeParse() {
        // Rows are mode, button, slot, expected name. Mode 2 with button 3 gives NUMBER_KEY_4, as
        // buttons count from 0. Mode 4 on slot -999 becomes an outside click. Mode 5, and mode 0
        // at slot -999, both give NONE.
        Object[][] cases = {{0, 0, 5, "LEFT_CLICK"}, {0, 1, 5, "RIGHT_CLICK"}, {1, 1, 5, "SHIFT_RIGHT_CLICK"},
                {2, 3, 5, "NUMBER_KEY_4"}, {3, 2, 5, "MIDDLE_CLICK"}, {4, 0, 5, "DROP"}, {4, 1, 5, "CTRL_DROP"},
                {4, 0, -999, "LEFT_CLICK_OUT"}, {4, 1, -999, "RIGHT_CLICK_OUT"}, {6, 0, 5, "DOUBLE_CLICK"},
                {5, 0, 5, "NONE"}, {0, 0, -999, "NONE"}};
        for (Object[] c : cases)
            assertEquals(c[3], PacketGUIClickType.parse((int) c[0], (int) c[1], (int) c[2]).name(), () -> List.of(c).toString());
    }

    @Test
    void guiFromConfigRunsClickHandleLinesAndSavesBack() throws Exception {
        CraftPlayer cid = server.join("Cid", null);
        List<Object> sent = packets(cid);
        // Slot takes a list, so the compass fills slots 1 and 2. The NBT string loc is where
        // [TELEPORT] sends the player, as the teleport line checked below shows. The untagged
        // command blibs is answered into Cid's own inbox.
        Path file = Files.writeString(dir.resolve("menu.yml"), """
                menu:
                  Type: chest9x3
                  Title: <red>Warps
                  Items:
                    warp:
                      Material: COMPASS
                      Slot: [1, 2]
                      Clickable: true
                      NBT: {STRING: {loc: world/10/70/-5/90/0}}
                      Commands: ['[TELL]<green>Hi %player_name%', '[SOUND]entity_player_levelup-1-1.5', '[TELEPORT]',
                        '[CONSOLE]op Cid', 'blibs', '[CLOSE]', '[TELL]never']
                    stone: {Material: STONE, Slot: 5}
                """);
        PacketGUIHandler handler = BLibs.getApi().getPacketGuiHandler();
        // The second argument is the root key the GUI is read from.
        handler.createGUIFrom(Config.loadFromFile(file.toString()), "menu").open(cid);
        ClientboundOpenScreenPacket open = of(sent, ClientboundOpenScreenPacket.class).get(0);
        // The title goes into the packet as written, tags included.
        assertEquals("generic_9x3 \"<red>Warps\"", open.type() + " " + open.title());
        List<?> items = of(sent, ClientboundContainerSetContentPacket.class).get(0).items();
        // The regex strips each compass's component data, so only count and material are compared.
        // Slot 5 holds the stone.
        assertEquals("1 compass 1 compass 1 stone", items.get(1).toString().replaceAll("\\{.*}", "") + " " + items.get(2).toString().replaceAll("\\{.*}", "") + " " + items.get(5));

        server.click(cid, 5, 0, 0);
        // Commands run in order up to [CLOSE]; the [TELL]never after it must not be sent.
        // [CONSOLE]op Cid runs as the console, whose inbox gets the op message.
        server.click(cid, 2, 0, 0);
        // The reply to blibs may arrive after click returns, so the test waits for it before
        // reading the other lines.
        await(() -> cid.inbox().lines().stream().anyMatch(l -> l.contains("BLibs 1.0.0")));
        List<String> lines = cid.inbox().lines();
        // [TELL] resolves %player_name% through the expansion from enable(), and the plain inbox
        // line carries no <green> tag.
        assertTrue(lines.containsAll(List.of("Hi Cid", "(teleported to 10.0,70.0,-5.0)")), lines::toString);
        assertEquals(Sound.ENTITY_PLAYER_LEVELUP, of(sent, ClientboundSoundPacket.class).get(0).sound());
        assertFalse(lines.contains("never"));
        assertTrue(server.getConsoleSender().inbox().lines().contains("Made Cid a server operator"));
        // Exactly one close packet, sent by [CLOSE].
        assertEquals(1, of(sent, ClientboundContainerClosePacket.class).size());
        assertFalse(handler.hasOpenGUI(cid));

        CustomItemStack saved = new CustomItemStack(Material.BOOK);
        saved.setClickable(true);
        saved.setSlot(4);
        saved.setCmds(List.of("[TELL]from saved"));
        Config config = new Config(dir.resolve("saved.yml").toString());
        // Writes type, title, update delay 500 and the book under saved. Reading the file back
        // must give the same delay, window type and click command.
        handler.GUICreateConfig(config, "saved", PacketGUIType.HOPPER, Component.text("Saved"), 500, List.of(saved));
        PacketGUI loaded = handler.createGUIFrom(Config.loadFromFile(dir.resolve("saved.yml").toString()), "saved");
        assertEquals(500, loaded.getUpdateDelay());
        // Cleared so that index 0 is the open packet of the reloaded GUI.
        sent.clear();
        loaded.open(cid);
        open = of(sent, ClientboundOpenScreenPacket.class).get(0);
        assertEquals("hopper \"Saved\"", open.type() + " " + open.title());
        server.click(cid, 4, 0, 0);
        assertTrue(cid.inbox().lines().contains("from saved"));
        server.quit("Cid");
    }

    @Test
    void packetItemSpawnsMovesAndIsPickedUpWithinABlock() throws Exception {
        CraftPlayer ann = server.join("Ann", null);
        CraftPlayer bob = server.join("Bob", null);
        List<Object> toAnn = packets(ann);
        List<Object> toBob = packets(bob);
        Location spawn = ann.getLocation();
        PacketItem item = new PacketItem(new ItemStack(Material.DIAMOND, 3), spawn.clone().add(3, 0, 0)).create();
        item.add(ann, bob);
        int id = item.getItemID();
        ClientboundAddEntityPacket add = of(toBob, ClientboundAddEntityPacket.class).get(0);
        // Ann stands at 0.5, 64, 0.5 (the move to +5 below gives 5.5), so the item three blocks
        // east spawns at x 3.5.
        assertEquals(id + " item 3.5", add.id() + " " + add.type() + " " + add.x());
        // The entity data carries the stack with its count of 3.
        assertTrue(of(toAnn, ClientboundSetEntityDataPacket.class).get(0).toString().contains("item=3 diamond"));

        item.location(spawn.clone().add(5, 0, 0));
        assertEquals("(5.5, 64.0, 0.5)", of(toAnn, ClientboundTeleportEntityPacket.class).get(0).change().position().toString());
        // Only Bob is sent the remove packet; Ann still sees the item.
        item.remove(bob);
        assertEquals(id, of(toBob, ClientboundRemoveEntitiesPacket.class).get(0).entityIds()[0]);

        item.setPick(true);
        // Ann stands 5 blocks from the item at 5.5, so 200 ms of pickup checks must send no take
        // packet.
        Thread.sleep(200);
        assertTrue(of(toAnn, ClientboundTakeItemEntityPacket.class).isEmpty());
        // At 5.1, 64, 1.0 she is 0.4 off on x and 0.5 on z from the item at 5.5, 64, 0.5, within a
        // block, so the pickup fires.
        ann.teleport(spawn.clone().add(4.6, 0, 0.5));
        await(() -> !of(toAnn, ClientboundTakeItemEntityPacket.class).isEmpty());
        // Item id, collector id and the picked-up amount of 3.
        assertEquals(new ClientboundTakeItemEntityPacket(id, ann.getEntityId(), 3), of(toAnn, ClientboundTakeItemEntityPacket.class).get(0));
        await(() -> !of(toAnn, ClientboundRemoveEntitiesPacket.class).isEmpty());
        // The whole stack of 3 ends up in her inventory, and the picked item leaves the handler's
        // data.
        assertTrue(Arrays.stream(ann.getInventory().getContents()).anyMatch(s -> s != null && s.getType() == Material.DIAMOND && s.getAmount() == 3));
        assertFalse(BLibs.getApi().getPacketItemHandler().getData().contains(item));

        // A new stack on a spawned item respawns it for its viewers under a new id, listed once.
        PacketItem swapped = new PacketItem(new ItemStack(Material.STONE), spawn).create();
        swapped.add(bob);
        int oldId = swapped.getItemID();
        swapped.itemStack(new ItemStack(Material.EMERALD));
        // The last remove packet names the old id and the last add packet the current one, so the
        // old entity is taken away before the new one appears.
        assertEquals(oldId, of(toBob, ClientboundRemoveEntitiesPacket.class).getLast().entityIds()[0]);
        assertEquals(swapped.getItemID(), of(toBob, ClientboundAddEntityPacket.class).getLast().id());
        assertTrue(of(toBob, ClientboundSetEntityDataPacket.class).getLast().toString().contains("item=1 emerald"));
        // Respawning must not add a second entry to the handler's data.
        assertEquals(1, BLibs.getApi().getPacketItemHandler().getData().stream().filter(swapped::equals).count());
        server.quit("Ann");
        server.quit("Bob");
    }

    @Test
    void packetSignShowsLinesPerPlayerAndRoutesViewersClicks() throws Exception {
        Block block = server.getWorlds().get(0).getBlockAt(4, 64, 9);
        block.setType(Material.OAK_SIGN);
        List<String> clicks = new CopyOnWriteArrayList<>();
        // Made with publik(true) before Dan and Eve join, yet both get sign packets when a line
        // changes below.
        PacketSign sign = new PacketSign(block.getLocation()).line1("Hi %player_name%").publik(true)
                .clickEvent((player, s, action) -> clicks.add(player.getName() + " " + action)).create();
        CraftPlayer dan = server.join("Dan", null);
        CraftPlayer eve = server.join("Eve", null);
        List<Object> toDan = packets(dan);
        List<Object> toEve = packets(eve);

        sign.line3("third");
        assertEquals("[\"Hi Dan\", \"\", \"third\", \"\"] BLACK", of(toDan, ClientboundBlockEntityDataPacket.class).get(0).frontText().toString());
        assertEquals("[\"Hi Eve\", \"\", \"third\", \"\"] BLACK", of(toEve, ClientboundBlockEntityDataPacket.class).get(0).frontText().toString());

        // Without PlaceholderAPI the lines go out as they are written.
        server.getPluginManager().disablePlugin(server.getPluginManager().getPlugin("PlaceholderAPI"));
        sign.update(dan);
        // Re-enabled straight after the update, so only Dan's second sign packet, index 1, was
        // built without it.
        server.enablePlugin(server.getPluginManager().getPlugin("PlaceholderAPI"));
        assertEquals("\"Hi %player_name%\"", of(toDan, ClientboundBlockEntityDataPacket.class).get(1).frontText().messages()[0].toString());

        // Dan's click on the sign counts; his click on the block above it does not. Eve's click
        // after remove(eve) is not routed either.
        server.rightClick(dan, block);
        server.rightClick(dan, block.getWorld().getBlockAt(4, 65, 9));
        sign.remove(eve);
        server.rightClick(eve, block);
        assertEquals(List.of("Dan RIGHT_CLICK_BLOCK"), clicks);

        sign.line("one", null, "three", null);
        assertEquals("[\"one\", \"\", \"three\", \"\"] BLACK", of(toDan, ClientboundBlockEntityDataPacket.class).getLast().frontText().toString());
        toDan.clear();
        sign.destroy();
        sign.update();
        assertEquals("[\"\", \"\", \"\", \"\"] BLACK", of(toDan, ClientboundBlockEntityDataPacket.class).get(0).frontText().toString());
        // Destroy followed by update leaves Dan with exactly one sign packet, all four lines
        // blank.
        assertEquals(1, of(toDan, ClientboundBlockEntityDataPacket.class).size());
        assertFalse(BLibs.getApi().getPacketSignHandler().getData().contains(sign));
        server.quit("Dan");
        server.quit("Eve");
    }

    @Test
    void armorStandIsBuiltAndGetsInteractClicks() {
        CraftPlayer fay = server.join("Fay", null);
        List<Object> sent = packets(fay);
        List<String> clicks = new CopyOnWriteArrayList<>();
        Location at = fay.getLocation().add(1, 0, 1);
        PacketArmorStand stand = new PacketArmorStand(at).customName("<gold>Guard").customNameVisible(true)
                .showArms(true).basePlate(true).small(true).glow(true).headPose(new Vector3f(10, 20, 30))
                .helmet(new ItemStack(Material.DIAMOND_HELMET)).hand(new ItemStack(Material.DIAMOND_SWORD))
                .setEvent((as, player, sneaking, position) -> clicks.add(player.getName() + " " + sneaking + " " + position.getNMS()[1]))
                .create();
        stand.add(fay);
        int id = stand.getStandID();
        // x 1.5 means Fay stands at x 0.5, one block west of the stand.
        assertEquals(id + " armor_stand 1.5", of(sent, ClientboundAddEntityPacket.class).get(0).id() + " armor_stand " + of(sent, ClientboundAddEntityPacket.class).get(0).x());
        String equipment = of(sent, ClientboundSetEquipmentPacket.class).get(0).toString();
        assertTrue(equipment.contains("MAINHAND=1 diamond_sword") && equipment.contains("HEAD=1 diamond_helmet"), equipment);
        String data = of(sent, ClientboundSetEntityDataPacket.class).get(0).toString();
        // basePlate(true) appears in the entity data as no_base_plate=true.
        for (String value : List.of("custom_name=\"<gold>Guard\"", "custom_name_visible=true", "show_arms=true", "no_base_plate=true",
                "small=true", "glowing=true", "head_pose=[10.0,20.0,30.0]"))
            assertTrue(data.contains(value), value + " in " + data);

        stand.location(at.clone().add(0, 2, 0));
        // Two blocks up from y 64 gives 66.
        assertEquals(66.0, of(sent, ClientboundTeleportEntityPacket.class).get(0).change().position().y());

        // Only the second interaction, third argument true, reaches the event, which reports it as
        // sneaking. The first, last argument true, and the one aimed at an unknown id do not. The
        // handler prints element 1 of the clicked position.
        server.interact(fay, id, false, true);
        server.interact(fay, id, true, false);
        server.interact(fay, id + 1000, false, false);
        assertEquals(List.of("Fay true 1.0"), clicks);

        stand.destroy();
        // After destroy the stand's interactions are no longer routed, and the remove packet names
        // its id.
        server.interact(fay, id, false, false);
        assertEquals(1, clicks.size());
        assertEquals(id, of(sent, ClientboundRemoveEntitiesPacket.class).get(0).entityIds()[0]);
        server.quit("Fay");
    }
}
