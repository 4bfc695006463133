/*
 * Boots a Paper server through Harness with BLibs, then drives its anti-dupe through typed
 * commands, the AntiDupeAPI and other plug-ins' events called on the main thread. Items carry a
 * numeric unique id, 0 when untagged; codes.db records which ids are still in use, and an item
 * whose id is no longer listed there counts as duped. secondUseIsRefused holds the common pattern
 * for the hooked events: tag an item, clone it, use the original, then the clone. The server, its
 * log and the registered island are static, built once in enable and shared by every test.
 */
package cz.lorvivex.blibs.spigot;

import static cz.lorvivex.blibs.Harness.await;
import static cz.lorvivex.blibs.Harness.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Zrips.CMI.events.CMIChequeCreationEvent;
import com.Zrips.CMI.events.CMIChequeUsageEvent;
import com.bgsoftware.superiorskyblock.api.SuperiorSkyblockAPI;
import com.bgsoftware.superiorskyblock.api.island.Island;
import com.bgsoftware.wildstacker.api.WildStackerAPI;
import com.bgsoftware.wildstacker.api.objects.StackedEntity;

import cz.lorvivex.blibs.Harness;
import cz.lorvivex.blibs.spigot.antidupe.AntiDupeAPI;
import cz.lorvivex.blibs.spigot.hooks.Check;
import cz.lorvivex.blibs.spigot.ipwhitelist.IpWhitelistManager;
import cz.lorvivex.blibs.spigot.utils.item.NBT;
import cz.lorvivex.blibs.spigot.utils.item.enums.DataType;

import dev.lone.ScratchIt.api.events.ScratchCardFinishEvent;
import dev.lone.ScratchIt.api.events.ScratchCardObtainedEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.function.BiFunction;

import me.jet315.minions.events.PreMinionPlaceEvent;
import me.shin1gamix.voidchest.events.VoidChestPlaceEvent;
import me.shin1gamix.voidchest.events.VoidStorageItemCreateEvent;

import org.bukkit.Material;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Creature;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredListener;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import thito.beaconplus.events.BeaconBreakEvent;
import thito.beaconplus.events.BeaconPlaceEvent;

/**
 * Anti-dupe, the hooks (all switched on in hooks.yml) and the IP whitelist (on, listing 127.0.0.1)
 * of BLibs on the stand-in Paper server; the other plug-ins' events are fired as those plug-ins do.
 */
class AntiDupeTest {

    @TempDir
    static Path dir;
    static CraftServer server;
    static List<String> log;

    @BeforeAll
    static void enable() throws Exception {
        // The negative lookbehind leaves the ": false" straight after "Limiter:" and its Enabled
        // key unchanged, so every other false in hooks.yml becomes true.
        Harness.write(dir, "hooks.yml", "(?<!Limiter:\n    Enabled): false", ": true");
        // The pattern takes the Enabled line directly followed by an empty Whitelist, so only that
        // module is switched on, listing the loopback address used by the join in the last test.
        Harness.write(dir, "modules.yml", "Enabled: false\n  Whitelist: \\[\\]", "Enabled: true\n  Whitelist: [127.0.0.1]");
        server = Harness.paper(dir, "antidupe");
        log = Harness.log(server.getLogger());
        // An island from corner (-100, -100) to (100, 100) in the first world, so hooks asking
        // SuperiorSkyblockAPI for an island at a location in that square find one.
        SuperiorSkyblockAPI.ISLANDS.add(new Island(server.getWorlds().get(0), -100, -100, 100, 100));
    }

    @AfterAll
    static void stop() {
        Harness.stop(server, "antidupe");
        // ISLANDS is static and would otherwise outlive this class into later test classes.
        SuperiorSkyblockAPI.ISLANDS.clear();
    }

    static AntiDupeAPI api() {
        return BLibs.getApi().getAntiDupeAPI();
    }

    /**
     * Calls the event inside a task on the server's main thread and waits for it, then hands back
     * the same event so callers can read isCancelled after all listeners ran.
     */
    static <E extends Event> E fire(E event) {
        return server.getScheduler().callSync(() -> {
            server.getPluginManager().callEvent(event);
            return event;
        });
    }

    static long id(ItemStack item) {
        return api().getUniqueId(item);
    }

    /** Whether codes.db lists the id as in use. */
    static boolean registered(long uid) {
        // Reads the SQLite file directly, opening a new connection on each call so await can poll
        // it until an asynchronous write shows up; SQLException is rethrown unchecked so the
        // method fits in those lambdas.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("plugins/BLibs/codes.db"));
             PreparedStatement ps = c.prepareStatement("SELECT uid FROM NewCodes WHERE uid = ?")) {
            ps.setLong(1, uid);
            return ps.executeQuery().next();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean warned(CraftPlayer player) {
        return player.inbox().lines().contains("This item is a duplicate and cannot be used.");
    }

    /**
     * A tagged item and its copy (the dupe) are used one after the other from the hand: the first
     * use passes and retires the id, the copy's use is cancelled, warned about and its hand cleared.
     */
    static void secondUseIsRefused(String name, ItemStack tagged, BiFunction<Player, ItemStack, Event> use) {
        // The player joins fresh and quits at the end, so the same name can be reused later, as
        // Jet is.
        CraftPlayer player = server.join(name, null);
        assertTrue(id(tagged) > 0);
        ItemStack dupe = tagged.clone();
        player.getInventory().setItemInMainHand(tagged);
        // The item is read back from the hand for the event rather than passing tagged, so
        // listeners judge what the player actually holds; this first use must pass and retire the
        // id.
        assertFalse(((Cancellable) fire(use.apply(player, player.getInventory().getItemInMainHand()))).isCancelled());
        assertFalse(warned(player));
        player.getInventory().setItemInMainHand(dupe);
        assertTrue(((Cancellable) fire(use.apply(player, player.getInventory().getItemInMainHand()))).isCancelled());
        assertTrue(warned(player));
        // A refused dupe is taken from the hand, leaving air.
        assertEquals(Material.AIR, player.getInventory().getItemInMainHand().getType());
        server.quit(name);
    }

    @Test
    void antidupeAddInfoRemoveWorkOnTheHeldItem() throws Exception {
        CraftPlayer steve = server.join("Steve", null);
        server.runConsoleCommand("give Steve diamond_sword");
        // Without bantidupe.admin the command is refused with the server's default message and the
        // sword stays untagged, id 0.
        assertEquals(List.of("I'm sorry, but you do not have permission to perform this command."),
                said(steve, "/antidupe add"));
        assertEquals(0, id(steve.getInventory().getItemInMainHand()));

        steve.permissions().add("bantidupe.admin");
        assertTrue(said(steve, "/antidupe").contains("/antidupe add - Prida uid na item"));
        List<String> added = said(steve, "/antidupe add");
        long uid = id(steve.getInventory().getItemInMainHand());
        assertTrue(uid > 0);
        assertEquals(List.of("Server » Na item byl pridan uid " + uid + "."), added);
        // The registry row is written asynchronously, so the test polls codes.db until the new id
        // appears before asking for info.
        await(() -> registered(uid));
        assertEquals(List.of("Server » AntiDupe item info:", " x UID: " + uid, " x Duped: false"), said(steve, "/antidupe info"));

        assertEquals(List.of("Server » Z itemu byl odstranen uid " + uid + "."), said(steve, "/antidupe remove"));
        assertEquals(0, id(steve.getInventory().getItemInMainHand()));
        // Removal clears both the tag on the item and, asynchronously, the registry row.
        await(() -> !registered(uid));
        assertEquals(" x UID: 0", said(steve, "/antidupe info").get(1));

        // An id kept on the item but dropped from the registry reads as duped.
        said(steve, "/antidupe add");
        api().removeUniqueId(steve.getInventory().getItemInMainHand(), false);
        // The same call with false kept the tag on the item, so only the registry lost the id.
        assertEquals(" x Duped: true", said(steve, "/antidupe info").get(2));
        server.quit("Steve");
    }

    @Test
    void antidupeLogListsRemovedDupesAndAClickGivesACopy() throws Exception {
        ItemStack cheque = new ItemStack(Material.PAPER);
        // A creation event with no player still tags the cheque.
        fire(new CMIChequeCreationEvent(null, cheque));
        long uid = id(cheque);
        secondUseIsRefused("Alex", cheque, CMIChequeUsageEvent::new);

        CraftPlayer admin = server.join("Admin", null);
        admin.permissions().add("bantidupe.admin");
        // The log entry is written asynchronously; two lines mean the header plus the one removed
        // dupe.
        await(() -> said(admin, "/antidupe log Alex").size() == 2);
        List<String> lines = said(admin, "/antidupe log Alex");
        assertEquals("Server » Dupe logs for Alex page 1/1:", lines.get(0));
        // Each entry ends with a click command that calls back into the server.
        assertTrue(lines.get(1).matches(" - Removed duplicate - \\[\\dx PAPER] \\[click: /paper:callback [-0-9a-f]+]"), lines::toString);
        assertTrue(said(admin, "/antidupe log all 1").stream().anyMatch(l -> l.startsWith(" - Player Alex - [")));
        // Asking past the last page still prints a header, with no entries and no error.
        assertEquals(List.of("Server » Global dupe logs page 2/1:"), said(admin, "/antidupe log all 2"));

        // Runs the entry's callback command as the admin, as clicking the line would.
        said(admin, lines.get(1).replaceAll(".*\\[click: (.*)]", "$1"));
        ItemStack copy = admin.getInventory().getItem(0);
        assertEquals(Material.PAPER, copy.getType());
        // The restored copy gets a fresh, registered id, so it is not reported as duped.
        assertNotEquals(uid, id(copy));
        assertFalse(api().isDuped(copy));
        server.quit("Admin");
    }

    @Test
    void checkDecidesByTheItemsId() {
        CraftPlayer player = server.join("Checker", null);
        // new item: not duped, and it gets an id only when asked to
        ItemStack item = new ItemStack(Material.STONE);
        assertFalse(Check.dupe(item, player));
        assertEquals(0, id(item));
        // With the third argument true an untagged item is given a new id, and it is still not
        // reported as a dupe.
        assertFalse(Check.dupe(item, player, true, false));
        long first = id(item);
        assertTrue(first > 0);
        // tagged item: passes, its id is retired and with add replaced by a new one
        ItemStack copy = item.clone();
        assertFalse(Check.dupe(item, player, true, false));
        // Ids grow, so the replacement is larger than the retired first id.
        assertTrue(id(item) > first);
        // clone flag: the checked stack keeps its tag although the id is retired
        ItemStack kept = item.clone();
        assertFalse(Check.dupe(kept, player, true));
        assertEquals(id(item), id(kept));
        // The tag stayed on kept while its id was retired, which is exactly what isDuped reports
        // as true.
        assertTrue(api().isDuped(kept));
        // duped item held elsewhere: warned and untagged (with clone still tagged); the hand keeps its stack
        player.getInventory().setItemInMainHand(new ItemStack(Material.DIRT, 5));
        // A second check of kept now finds its id retired, so it is a dupe: the player is warned,
        // and with the clone flag the stack keeps its id.
        assertTrue(Check.dupe(kept, player, true));
        assertTrue(warned(player));
        assertEquals(id(item), id(kept));
        // copy still carries the first id, retired earlier, so it is a dupe; without the clone
        // flag its tag is removed, giving 0.
        assertTrue(Check.dupe(copy, player));
        assertEquals(0, id(copy));
        // Since neither duped stack was in the hand, the held dirt is left alone.
        assertEquals(new ItemStack(Material.DIRT, 5), player.getInventory().getItemInMainHand());
        // duped item in the hand: the hand is cleared
        player.getInventory().setItemInMainHand(kept);
        assertTrue(Check.dupe(player.getInventory().getItemInMainHand(), player));
        // Slot 0 is the held slot here, so clearing the hand empties it.
        assertNull(player.getInventory().getItem(0));
        server.quit("Checker");
    }

    @Test
    void bminionsGiveTagsEachMinionAndADupedOneCannotBePlaced() {
        CraftPlayer jet = server.join("Jet", null);
        jet.permissions().add("bminions.give");
        // Arguments are target, minion type, count 2 and level 3; each minion is handed out as its
        // own stack.
        List<String> lines = said(jet, "/bminions give Jet Miner 2 3");
        assertEquals(List.of("[Minions] 2x Minion's given to Jet", "[Minions] You were given 2x Miner minion"), lines);
        ItemStack one = jet.getInventory().getItem(0);
        ItemStack two = jet.getInventory().getItem(1);
        assertEquals(1, one.getAmount());
        assertEquals("Miner minion (level 3)", one.getItemMeta().getDisplayName());
        assertEquals("3", new NBT(one).getString("level"));
        // Every minion gets its own id, so duping one does not taint the other.
        assertTrue(id(one) > 0 && id(two) > 0 && id(one) != id(two));
        server.quit("Jet");

        // Jet quit above so the helper can join him again; the place event carries only player and
        // location, so the check has to look at the held item.
        secondUseIsRefused("Jet", one, (p, item) -> new PreMinionPlaceEvent(p, p.getLocation()));
    }

    @Test
    void beaconPlusBreakTagsAndPlacingADupeIsRefused() {
        ItemStack beacon = new ItemStack(Material.BEACON);
        // The break event with no player tags the beacon item it drops.
        fire(new BeaconBreakEvent(null, beacon));
        secondUseIsRefused("Thito", beacon, BeaconPlaceEvent::new);
    }

    @Test
    void cmiChequeWithCratesIsRefusedAndAUsedDupeIsCancelled() {
        CraftPlayer zrips = server.join("Zrips", null);
        ItemStack crates = new ItemStack(Material.PAPER);
        BLibs.getNbt().setObject(crates, "Crates", "vote", DataType.STRING);
        // A cheque holding a Crates NBT string is refused at creation, the creator is told why,
        // and the item gets no id.
        assertTrue(fire(new CMIChequeCreationEvent(zrips, crates)).isCancelled());
        assertTrue(zrips.inbox().lines().contains("Cheques with crates are not allowed."));
        assertEquals(0, id(crates));
        server.quit("Zrips");

        ItemStack cheque = new ItemStack(Material.PAPER);
        assertFalse(fire(new CMIChequeCreationEvent(null, cheque)).isCancelled());
        secondUseIsRefused("Zrips", cheque, CMIChequeUsageEvent::new);
    }

    @Test
    void scratchCardObtainedIsTaggedAndAFinishedDupeIsCancelled() {
        ItemStack card = new ItemStack(Material.PAPER);
        // Obtaining a card is what tags it.
        fire(new ScratchCardObtainedEvent(card));
        secondUseIsRefused("Lone", card, ScratchCardFinishEvent::new);
    }

    @Test
    void voidChestItemsAreTaggedAndPlacingADupeIsRefused() {
        ItemStack chest = new ItemStack(Material.CHEST);
        // Each item in the created list is tagged.
        fire(new VoidStorageItemCreateEvent(List.of(chest)));
        secondUseIsRefused("Shin", chest, VoidChestPlaceEvent::new);
    }

    /**
     * A zombie-typed creature at the first world's spawn whose health starts at 8; setOnMainThread
     * is ANDed on every set, so once any set runs off the main thread it stays false.
     */
    static class Mob extends CraftEntity implements Creature {
        double health = 8;
        boolean setOnMainThread = true;

        Mob() {
            super(EntityType.ZOMBIE, server.getWorlds().get(0).getSpawnLocation());
        }

        @Override
        public double getHealth() {
            return health;
        }

        @Override
        public void setHealth(double health) {
            setOnMainThread &= server.getScheduler().isMainThread();
            this.health = health;
        }
    }

    @Test
    void wildStackerStackKeepsItsHealthAfterALethalHit() throws Exception {
        Mob stack = new Mob();
        Mob single = new Mob();
        // Only stack is listed in WildStackerAPI.STACKS under its UUID; single is unknown to it
        // and serves as the control.
        WildStackerAPI.STACKS.put(stack.getUniqueId(), new StackedEntity(3, true));
        // The server applies the damage right after the event.
        for (Mob mob : List.of(stack, single)) {
            // Event and lethal setHealth(0) run in one main-thread task, so any listener work has
            // to come after the server has applied the damage.
            server.getScheduler().callSync(() -> {
                server.getPluginManager().callEvent(new EntityDamageEvent(mob, 10));
                mob.setHealth(0);
                return null;
            });
        }
        // Some time after the hit, the stacked mob's health is set back to its earlier 8.
        await(() -> stack.health == 8);
        // Leaves time for any late reset to reach single too before asserting it stayed dead.
        Thread.sleep(200);
        assertEquals(0, single.health);
        // The restore happened on the main thread, as entity changes there require.
        assertTrue(stack.setOnMainThread);
    }

    @Test
    void ipWhitelistKicksUnlistedAddressesUntilWhitelisted() throws Exception {
        assertNotNull(server.join("Local", "127.0.0.1"));
        server.quit("Local");
        // join returns null when the player is kicked during login.
        assertNull(server.join("Remote", "10.20.30.40"));
        assertTrue(log.contains("Remote was kicked: §cYour address is not allowed on this server."), log::toString);

        IpWhitelistManager manager = null;
        // The manager is found among the registered PlayerLoginEvent listeners, since the test
        // needs that exact instance.
        for (RegisteredListener l : PlayerLoginEvent.getHandlerList().getRegisteredListeners())
            if (l.getListener() instanceof IpWhitelistManager m) manager = m;
        manager.whitelist("10.20.30.40");
        // Whitelisting writes the address into modules.yml as well as letting it in.
        assertTrue(Files.readString(dir.resolve("plugins/BLibs/modules.yml")).contains("10.20.30.40"));
        assertNotNull(server.join("Remote", "10.20.30.40"));
        server.quit("Remote");
    }
}
