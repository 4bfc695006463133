/*
 * Exercises packet holograms, boss bars, item NBT, CustomItemStacks saved to and loaded from a
 * Config, and the /blibs debug sub-commands on one Paper server started in enable. Results are
 * judged by what players are sent over the network and what lands in their inbox. A
 * LOWEST-priority join listener adds an outbound Netty handler for each joining player that
 * records the toString of every written message under the player's name in packets, and sent
 * searches those strings. sync and run execute code on the server's main thread through its
 * scheduler. Tests share the server and the packets map, so each test uses its own player names.
 */
package cz.lorvivex.blibs.spigot.packets;

import static cz.lorvivex.blibs.Harness.await;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cryptomorin.xseries.XEnchantment;

import cz.lorvivex.blibs.Harness;
import cz.lorvivex.blibs.shared.dataholder.Config;
import cz.lorvivex.blibs.shared.utils.Perms;
import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.nms.NBTI;
import cz.lorvivex.blibs.spigot.packets.bossbar.OldBossBar;
import cz.lorvivex.blibs.spigot.packets.bossbar.PacketBossbarHandler;
import cz.lorvivex.blibs.spigot.packets.hologram.PacketHologram;
import cz.lorvivex.blibs.spigot.utils.item.CustomItemStack;
import cz.lorvivex.blibs.spigot.utils.item.ItemUtils;
import cz.lorvivex.blibs.spigot.utils.item.NBT;
import cz.lorvivex.blibs.spigot.utils.item.enums.DataType;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import me.arasple.mc.trmenu.module.display.Menu;
import me.arasple.mc.trmenu.module.display.MenuSession;
import me.arasple.mc.trmenu.module.display.icon.Icon;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.node.NodeType;

import org.bukkit.Color;
import org.bukkit.DyeColor;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapView;
import org.bukkit.potion.PotionType;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Holograms, boss bars, item NBT, items saved to config and the /blibs debug sub-commands on the
 * stand-in Paper server (1.21.4, SQLite databases), read from what players are sent and receive.
 */
class PacketExtrasTest {

    /**
     * Server directory; config.yml is rewritten and the convert folder created here before start.
     */
    @TempDir
    static Path dir;
    static CraftServer server;
    static Plugin plugin;
    /**
     * Keyed by player name; each join stores a new list, so a rejoining player's checks see only
     * packets sent since the rejoin.
     */
    static final Map<String, List<String>> packets = new ConcurrentHashMap<>();

    @BeforeAll
    static void enable() throws Exception {
        // The folder that the "convert c" debug reads c.yml from.
        Files.createDirectories(dir.resolve("plugins/BLibs/convert"));
        // (?s) lets .*? span lines, so the whole Core section up to the "# Pass" line becomes
        // SQLite file settings for Core and Data; $1 puts "# Pass" back.
        Harness.write(dir, "config.yml", "(?s)Core:.*?(# Pass)", "Core:\n  File: core.db\nData:\n  File: data.db\n$1");
        server = Harness.paper(dir, null);
        plugin = server.getPluginManager().getPlugin("BLibs");
        // Records what each joining player is sent, from before any plug-in listener runs.
        server.getPluginManager().registerEvents(new Listener() {
            // LOWEST runs before the plug-in's own join listeners, so the recorder is in place
            // before they send anything.
            @EventHandler(priority = EventPriority.LOWEST)
            public void onJoin(PlayerJoinEvent event) {
                List<String> sent = new CopyOnWriteArrayList<>();
                packets.put(event.getPlayer().getName(), sent);
                ((CraftPlayer) event.getPlayer()).getHandle().connection.connection.channel.pipeline().addLast(new ChannelOutboundHandlerAdapter() {
                    @Override
                    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
                        sent.add(String.valueOf(msg));
                        // Passing the message on keeps the player receiving it; without this write
                        // the packet would be dropped and its promise left pending.
                        ctx.write(msg, promise);
                    }
                });
            }
        }, plugin);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /**
     * Runs the task on the main thread and returns its value to the calling test thread.
     */
    static <T> T sync(Supplier<T> task) {
        return server.getScheduler().callSync(task::get);
    }

    /**
     * Adapts a Runnable to sync by returning null.
     */
    static void run(Runnable task) {
        sync(() -> {
            task.run();
            return null;
        });
    }

    /**
     * True only if one single packet contains every part, e.g. "custom_name", "invisible=true" and
     * "marker=true" must all be in the same metadata packet. A name that never joined has no list
     * and throws NullPointerException.
     */
    static boolean sent(String player, String... parts) {
        return packets.get(player).stream().anyMatch(p -> List.of(parts).stream().allMatch(p::contains));
    }

    /**
     * Substring match over the player's inbox lines, used for boss bars, particles and debug
     * replies.
     */
    static boolean got(Player player, String text) {
        return ((CraftPlayer) player).inbox().lines().stream().anyMatch(l -> l.contains(text));
    }

    @Test
    void hologramsShowUpdateMoveFollowJoinsAndGo() throws Exception {
        CraftPlayer steve = server.join("Holly", null);
        Location at = steve.getLocation();
        // Built on the main thread; two lines give two armor stands, the spawn for "top" being at
        // y=64.25.
        PacketHologram hologram = sync(() -> new PacketHologram(at).line("top").line("bottom").updateDelay(50).publik(true).create());
        assertTrue(sent("Holly", "armor_stand, x=0.5, y=64.25") && sent("Holly", "custom_name=\"bottom\"", "invisible=true", "marker=true"));

        // Not static, so the handler's scheduler re-applies the lines.
        hologram.line(0, "changed");
        // Polled, since the change is sent only when the handler's scheduler next applies the
        // lines.
        await(() -> sent("Holly", "custom_name=\"changed\""), "updated by the scheduler");

        // Moving 5 blocks along x sends one teleport per line: 0.5 + 5 = 5.5, at heights 64.0 and
        // 64.25.
        run(() -> hologram.location(at.clone().add(5, 0, 0)));
        assertTrue(sent("Holly", "Teleport", "position=(5.5, 64.0, 0.5)", "relatives=[]") && sent("Holly", "Teleport", "position=(5.5, 64.25, 0.5)"));

        // Public: the listener shows it to a joining player, hides it on quit but keeps them
        // listed, and shows it again (as a listed name) when they rejoin.
        CraftPlayer alex = server.join("Alex", null);
        assertTrue(sent("Alex", "custom_name=\"changed\""));
        server.quit("Alex");
        // Quitting hides the hologram but leaves Alex in the list.
        assertEquals(List.of(steve, alex), hologram.getPlayers());
        CraftPlayer rejoined = server.join("Alex", null);
        assertTrue(sent("Alex", "custom_name=\"changed\""));
        // Still two entries, the second now the rejoined player object.
        assertEquals(List.of(steve, rejoined), hologram.getPlayers());
        // Once private, only listed names get it: "Al" is part of "Alex" but not listed.
        hologram.publik(false);
        server.join("Al", null);
        assertFalse(sent("Al", "custom_name"));

        // Destroying on the main thread sends the removal packet and empties the handler's
        // hologram list.
        run(BLibs.getApi().getPacketHologramHandler()::destroyAllHolograms);
        assertTrue(sent("Holly", "ClientboundRemoveEntitiesPacket"));
        assertTrue(BLibs.getApi().getPacketHologramHandler().getHolograms().isEmpty());
        server.quit("Holly");
    }

    @Test
    void bossBarsAreTrackedByTheJoinedHandler() {
        CraftPlayer bob = server.join("Bob", null);
        PacketBossbarHandler handler = BLibs.getApi().getPacketBossbarHandler();
        // Shown through an inbox line naming text, colour, style and 50%, and tracked per player
        // by the handler until destroyPlayer drops it.
        OldBossBar bar = new OldBossBar(bob, "old", 50);
        bar.show();
        assertTrue(got(bob, "(boss bar \"old\" PINK SOLID 50%)"));
        assertEquals(List.of(bar), List.copyOf(handler.getPlayerBossbars(bob)));
        handler.destroyPlayer(bob);
        assertFalse(handler.hasBossbar(bob));
        server.quit("Bob");
    }

    @Test
    void nbtOfEveryDataTypeIsReadBackFromTheItem() {
        NBTI nbt = BLibs.getNbt();
        ItemStack stack = new ItemStack(Material.STONE);
        NBT wrapper = new NBT(stack);
        // An item without custom data: a missing string or int reads as empty, as the CMI cheque hook needs.
        assertEquals("", wrapper.getString("Crates"));
        assertEquals(0, wrapper.getInteger("CratesAmount"));
        // getLong gives null on an item with no custom data, yet 0 after the key is removed from
        // existing data further down.
        assertNull(wrapper.getLong("antidupe-id"));

        Map<DataType, Object> values = Map.of(DataType.STRING, "text", DataType.DOUBLE, 2.5d, DataType.INT, 7, DataType.LONG, 9L,
                DataType.BYTE, (byte) 3, DataType.FLOAT, 1.5f, DataType.SHORT, (short) 4, DataType.BYTE_ARRAY, new byte[]{1, 2},
                DataType.INT_ARRAY, new int[]{5, 6}, DataType.LONG_ARRAY, new long[]{8L});
        // Each value is stored under its type's name, so ten keys from STRING to LONG_ARRAY.
        values.forEach((type, value) -> nbt.setObject(stack, type.name(), value, type));
        // Wrapping both sides in Object[] makes assertArrayEquals compare the array types element
        // by element and the boxed types with equals.
        values.forEach((type, value) -> assertArrayEquals(new Object[]{value}, new Object[]{nbt.getObject(stack, type.name(), type)}, type.name()));
        // A UUID stored as INT_ARRAY becomes four ints, high then low word of each half: most bits
        // 1 gives 0, 1 and least bits 2 gives 0, 2.
        nbt.setObject(stack, "uuid", new UUID(1, 2), DataType.INT_ARRAY);
        assertArrayEquals(new int[]{0, 1, 0, 2}, (int[]) nbt.getObject(stack, "uuid", DataType.INT_ARRAY));
        // With a null key the SNBT text is merged into the root, adding merged as byte 1 and the
        // compound deep.
        nbt.setObject(stack, null, "{merged:1b,deep:{x:\"y\"}}", DataType.MERGE);
        assertEquals((byte) 1, nbt.getObject(stack, "merged", DataType.BYTE));
        // RAW returns the tag itself, whose text form keeps the quotes around the string.
        assertEquals("\"text\"", nbt.getObject(stack, "STRING", DataType.RAW).toString());
        assertTrue(((String) nbt.getObject(stack, null, DataType.TO_STRING)).contains("INT:7"));
        assertThrows(RuntimeException.class, () -> nbt.getObject(stack, "deep", DataType.COMPOUND));

        // The dotted path creates nested compounds a and b, with key inside b.
        nbt.setToCompound(stack, "a.b", "key", "value", DataType.STRING);
        assertEquals("value", nbt.getFromCompound(stack, "a.b", "key", DataType.STRING));
        String tags = wrapper.getTags().toString();
        assertTrue(tags.contains("COMPOUND, name=, value=, compoundWrapper=CompoundWrapper[compoundName=deep, values=[TagValue[dataType=STRING, name=x"), tags);
        assertTrue(tags.contains("compoundName=b, values=[TagValue[dataType=STRING, name=key, value=\"value\""), tags);

        wrapper.setLong("antidupe-id", 42L);
        assertEquals(42L, wrapper.getLong("antidupe-id"));
        wrapper.remove("antidupe-id");
        assertEquals(0L, wrapper.getLong("antidupe-id"));
        // A null key with true clears all custom data, so the item reports no NBT tags.
        nbt.removeObject(stack, null, true);
        assertFalse(nbt.hasNBTTags(stack));
    }

    @Test
    void itemsSavedToConfigLoadBackEqual() {
        // The title's {0} is filled with "x"; the item also carries enchantment, flag, damage,
        // amount and a custom model.
        CustomItemStack sword = new CustomItemStack(Material.STONE_SWORD).title("<red>Sword {0}", "x").addLore("<gray>lore").amount(3).damage(5)
                .enchant(XEnchantment.SHARPNESS.getEnchant(), 5).itemFlag(ItemFlag.HIDE_ENCHANTS).customModel(5);
        sword.setInteger("int", 5);
        sword.setClickable(true);
        sword.setIntArray("ints", new int[]{1, 2});
        sword.setToCompound("compound.inner", "tag", "value", DataType.STRING);
        CustomItemStack boots = new CustomItemStack(Material.LEATHER_BOOTS);
        boots.setColor(new int[]{255, 0, 0});
        CustomItemStack potion = new CustomItemStack(Material.POTION);
        potion.addPotion("SPEED", 100, 2, true);
        potion.addPotion("SLOWNESS", 100, 2, false);
        potion.setColor(new int[]{127, 57, 0});
        CustomItemStack banner = new CustomItemStack(Material.BLACK_BANNER);
        banner.setPattern(List.of(new Pattern(DyeColor.YELLOW, PatternType.STRIPE_BOTTOM)));
        // A skin texture value built at run time: Base64 of JSON whose URL ends in 64 hex
        // characters.
        String texture = Base64.getEncoder().encodeToString(("{\"textures\":{\"SKIN\":{\"url\":\"http://textures.minecraft.net/texture/"
                + "0123456789abcdef".repeat(4) + "\"}}}").getBytes());
        CustomItemStack head = new CustomItemStack(Material.PLAYER_HEAD).headProfile(texture);
        CustomItemStack spawner = new CustomItemStack(Material.SPAWNER);
        spawner.setSpawnerType(EntityType.BLAZE);
        CustomItemStack firework = new CustomItemStack(Material.FIREWORK_ROCKET);
        firework.getFireWork().setFireWorksPower(2);
        firework.getFireWork().addFireWorksEffectRGB(FireworkEffect.Type.BALL, true, false, List.of(0xff0000), List.of(0x00ff00));
        CustomItemStack book = new CustomItemStack(Material.WRITABLE_BOOK);
        book.getBook().setPages(List.of("page 1", "page 2"));
        book.setInteger("copies", 2);
        book.getBook().setAuthor("author");
        book.getBook().setTitle("title");
        book.getBook().setBookGeneration(BookMeta.Generation.ORIGINAL);
        CustomItemStack barrel = new CustomItemStack(Material.BARREL);
        barrel.getContainer().setStorageContentSlot(new ItemStack(Material.STONE), 15);
        CustomItemStack inside = new CustomItemStack(Material.STONE).customModel(7);
        inside.setSlot(3);
        barrel.getContainer().setStorageContentsCustomSlot(List.of(inside));
        // inside's slot 3 decides its index in the barrel's storage contents.
        assertEquals(inside.getStack(), barrel.getContainer().getStorageContents().get(3));
        CustomItemStack map = new CustomItemStack(Material.FILLED_MAP);
        map.getMap().setMap("test", Color.fromRGB(0x123456));
        MapView view = server.createMap(server.getWorlds().get(0));
        view.setCenterX(12);
        view.setScale(MapView.Scale.FAR);
        // Center x 12 and FAR scale are the view settings expected back after loading.
        map.getMap().setMapView(view);
        CustomItemStack mapWithoutView = new CustomItemStack(Material.FILLED_MAP);
        mapWithoutView.getMap().setMap("plain", Color.fromRGB(0x010203));

        Config config = new Config(dir.resolve("items.yml").toString());
        List<CustomItemStack> items = List.of(sword, boots, potion, banner, head, spawner, firework, book, barrel, map,
                new CustomItemStack(Material.POTION).potionBase(PotionType.SWIFTNESS), new CustomItemStack(Material.SPAWNER), mapWithoutView);
        // Each item goes under its own index, items.0 to items.12, so the assertions below address
        // them by position.
        for (int i = 0; i < items.size(); i++) ItemUtils.set(config, items.get(i), "items." + i, List.of(i), List.of(), Map.of());
        config.save();
        Config loaded = new Config(dir.resolve("items.yml").toString());
        // Item 4 is the head, whose texture is saved unchanged under Base64.
        assertEquals(texture, loaded.getString("items.4.Base64"));
        // Item 2's second effect is SLOWNESS, added with particles off.
        assertFalse(loaded.getBoolean("items.2.Potion.List.1.Particles"));
        assertTrue(ItemUtils.get(loaded, "items.0").isClickable());
        // Index 9 is the map with a view; it loads as a new map, so it is compared further down
        // after its view is swapped back.
        for (int i = 0; i < items.size(); i++) if (i != 9) assertEquals(items.get(i).getStack(), ItemUtils.get(loaded, "items." + i).getStack(), "item " + i);
        assertEquals(2, ItemUtils.get(loaded, "items.7").getInteger("copies"));
        // Nested Extra keys load as "k.v" alone and are saved back whole.
        loaded.set("items.extra.Extra.k.v", "x");
        CustomItemStack extra = ItemUtils.get(loaded, "items.extra");
        ItemUtils.set(loaded, extra, "items.again", null, null, extra.getExtra());
        assertEquals(Map.of("k.v", "x"), ItemUtils.get(loaded, "items.again").getExtra());
        // A map loads back as a new map with the saved view settings.
        ItemStack loadedMap = ItemUtils.get(loaded, "items.9").getStack();
        MapMeta meta = (MapMeta) loadedMap.getItemMeta();
        assertEquals(List.of(12, MapView.Scale.FAR), List.of(meta.getMapView().getCenterX(), meta.getMapView().getScale()));
        meta.setMapView(view);
        loadedMap.setItemMeta(meta);
        assertEquals(map.getStack(), loadedMap);
    }

    @Test
    void everyDebugSubCommandRunsFromBlibsDebug() throws Exception {
        CraftPlayer steve = server.join("Steve", null);
        steve.permissions().add("blibs.debug");
        // Every label is answered with "Debug " plus its first word in capitals, e.g. "convert c"
        // gives "Debug CONVERT".
        String[] labels = {"gui", "create2", "item", "sign", "armorstand", "hologram", "bossbar", "particle", "itemstack",
                "nbttest", "dupe", "test", "convert c", "generate 3", "load", "dumpgui Steve", "createcustomimage", "perm", "remove"};
        // Source for "convert c"; the &a colour code is expected back as <green>.
        Files.writeString(dir.resolve("plugins/BLibs/convert/c.yml"), "a: '&aHi'\n");
        // A sign placed before the sign debug runs.
        server.getWorlds().get(0).getBlockAt(0, 65, 3).setType(Material.OAK_SIGN);
        // createitem runs on its own, ahead of the labels, and its GUI is checked at the end.
        server.runPlayerCommand(steve, "/blibs debug createitem");
        for (String label : labels) server.runPlayerCommand(steve, "/blibs debug " + label);
        for (String label : labels) assertTrue(got(steve, "Debug " + label.split(" ")[0].toUpperCase()), label);

        // One check per debug: create2's 9x1 screen, the dropped item entity, the named armor
        // stand and a hologram line reading 5.
        assertTrue(sent("Steve", "OpenScreen", "generic_9x1") && sent("Steve", "type=item") && sent("Steve", "custom_name=\"<green>Test ArmorStand\"")
                && sent("Steve", "custom_name=\"5\"", "marker=true"));
        assertTrue(got(steve, "(boss bar \"Test bossbar\" PINK SEGMENTED_20 100%)"));
        await(() -> got(steve, "(particle DUST x50 at 0.5,69.0,0.5)") && got(steve, "(particle LARGE_SMOKE x50"), "particles");
        // Both debugs labelled itemstack ran (one adds a compound), as did dupe and test.
        List<ItemStack> stones = Arrays.stream(steve.getInventory().getContents()).filter(s -> s != null && s.getType() == Material.STONE).toList();
        // Four stones in total; one carries coolcompound and two an antidupe-id above zero.
        assertEquals(4, stones.size());
        assertEquals(1, stones.stream().filter(s -> new NBT(s).getNBTToString().contains("coolcompound")).count());
        assertEquals(2, stones.stream().filter(s -> new NBT(s).getLong("antidupe-id") > 0).count());
        assertEquals("<green>Hi", Config.loadFromFile(plugin, "convert/c.yml").getString("a"));
        // "generate 3" writes three entries to the test list in Gen.yml.
        assertEquals(3, Config.loadFromFile(plugin, "Gen.yml").getStringList("test").size());
        assertTrue(Files.exists(dir.resolve("plugins/BLibs/res.yml")));
        // delete returning true shows a debug wrote server-icon.png into the working directory;
        // deleting it also leaves no file behind.
        assertTrue(new File("server-icon.png").delete());
        // remove (after perm) leaves none of perm's six nodes, with or without a server.
        assertTrue(LuckPermsProvider.get().getUserManager().getUser(steve.getUniqueId()).getNodes(NodeType.PERMISSION).isEmpty());
        // Running perm again afterwards grants test1 but not test3.
        server.runPlayerCommand(steve, "/blibs debug perm");
        assertTrue(Perms.hasPermission(steve.getUniqueId(), "test1") && !Perms.hasPermission(steve.getUniqueId(), "test3"));
        // These awaits wait for scheduled debug tasks that run later than the command itself.
        await(() -> sent("Steve", "ClientboundBlockEntityDataPacket", "Steve"), "sign shown at run 3");
        await(() -> sent("Steve", "custom_name=\"Steve\"", "marker=true"), "hologram shows the name at run 10");
        await(() -> BLibs.getApi().getPacketHologramHandler().getHolograms().isEmpty(), "hologram destroyed at run 21");
        // create2 opened guiTest.yml at once; createitem wrote it and opens it 100 ticks later.
        await(() -> packets.get("Steve").stream().filter(p -> p.contains("generic_9x3, title=\"test\"")).count() == 2, "GUI from createitem");

        // The player-only ones answer the console with the player-only message; dumpgui is for the console.
        server.getConsoleSender().inbox().clear();
        // sign and gui are player-only, so the console gets the player-only message twice.
        server.runConsoleCommand("blibs debug sign");
        server.runConsoleCommand("blibs gui");
        assertEquals(2, server.getConsoleSender().inbox().lines().stream().filter(l -> l.contains("Only a player can do this.")).count());
        // A session opened for Steve gives dumpgui a GUI to write out; it is closed once the dump
        // command has run.
        MenuSession shop = new MenuSession(steve.getUniqueId(), new Menu(List.of("&aShop"), Set.of(new Icon(List.of(4), new ItemStack(Material.DIAMOND)))));
        server.runConsoleCommand("blibs debug dumpgui Steve");
        shop.close(false, false);
        Config dump = Config.loadFromFile(plugin, "dump-invs/0.yml");
        assertEquals("CHEST9X6", dump.getString("gui.Type"));
        assertEquals("DIAMOND", dump.getString("gui.Items.0.Material"));

        // /blibs gui opens a 9x6 inventory titled with slot numbers and explains it in chat.
        server.runPlayerCommand(steve, "/blibs gui");
        assertTrue(sent("Steve", "generic_9x6", "Inventory Slot Numbers") && got(steve, "Every slot holds as many items as its number."));
        server.quit("Steve");
    }
}
