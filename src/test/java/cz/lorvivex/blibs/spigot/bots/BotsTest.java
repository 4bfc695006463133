/*
 * Drives the Discord and TeamSpeak linking bots end to end on a running server and checks each
 * effect where it lands. Those places are rows in the core tables read through sql, roles,
 * nicknames and history on the in-memory guild, groups and messages on ts, webhook bodies gathered
 * into posts, and bot messages gathered into redis. Tests run in @Order sequence over shared
 * static state: enable builds every service and starts the server once, later tests build on what
 * earlier ones leave, and the last one disables the plug-in, so it must stay last. stop tears down
 * the services and deletes the test's rows even when a shutdown step throws.
 */
package cz.lorvivex.blibs.spigot.bots;

import static cz.lorvivex.blibs.Harness.await;
import static cz.lorvivex.blibs.Harness.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import cz.lorvivex.blibs.Harness;
import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.BLibsModules;
import cz.lorvivex.blibs.spigot.bots.discord.bot.DiscordGroupSync;
import cz.lorvivex.blibs.spigot.bots.teamspeak.bot.TeamSpeakGroupSync;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import cz.lorvivex.blibs.standin.discord.Discord;
import cz.lorvivex.blibs.standin.teamspeak.TeamSpeakServer;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;
import standin.luckperms.LuckPermsStandIn;
import standin.paper.PlayerImpl;

/**
 * Both linking bots on the real plug-in: the in-memory Discord and the ServerQuery stand-in, the schema in MariaDB's
 * core, a local webhook receiver and a subscriber on the bots' Redis channel.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BotsTest {

    /**
     * Server directory; Harness rewrites modules.yml and bots.yml here before the server starts,
     * so the bots read the edited settings.
     */
    @TempDir
    static Path dir;
    static CraftServer server;
    static TeamSpeakServer ts;
    static HttpServer receiver;
    /**
     * Copy-on-write lists because the HTTP handler thread and the Redis listener thread append
     * while test code reads them inside await polls.
     */
    static final List<String> posts = new CopyOnWriteArrayList<>(), redis = new CopyOnWriteArrayList<>();
    /**
     * Lines captured from the server logger, searched by the last test for the webhook's refusal
     * message.
     */
    static List<String> log;
    /**
     * Appends each message on the subscribed channel; calling unsubscribe in stop makes the
     * blocking subscribe call return so the listener thread ends.
     */
    static final JedisPubSub subscriber = new JedisPubSub() {
        @Override
        public void onMessage(String channel, String message) {
            redis.add(message);
        }
    };
    static Discord.GuildImpl guild;
    static Discord.ChannelImpl link;
    /**
     * owner alone gets the Admin role in enable, which the cleargroup and ping test relies on.
     */
    static Discord.MemberImpl anna, bob, owner;
    static CraftPlayer steve;
    static Node vip;

    /**
     * True only for exactly one row, so both a missing link and a duplicated link read as false.
     */
    static boolean linkedDiscord() {
        return sql("SELECT COUNT(*) FROM core.LinkDiscord WHERE name = 'BotsSteve'") == 1;
    }

    /**
     * Adds or removes the group.vip node on BotsSteve's user, loaded by offline UUID; join waits
     * for the load. The group sync tests flip this node and then expect the VIP role or group to
     * follow.
     */
    static void group(boolean vip) {
        User user = LuckPermsProvider.get().getUserManager().loadUser(PlayerImpl.offlineUuid("BotsSteve")).join();
        if (vip) user.data().add(BotsTest.vip);
        else user.data().remove(BotsTest.vip);
    }

    /** The link code that `/<command> link` shows Steve. */
    static String code(String command) throws InterruptedException {
        // Cleared first so the search below finds this call's code line and not one left from an
        // earlier call.
        steve.inbox().clear();
        server.runPlayerCommand(steve, "/" + command + " link");
        await(() -> steve.inbox().lines().stream().anyMatch(l -> l.contains(".link ")), steve.inbox().lines());
        String line = steve.inbox().lines().stream().filter(l -> l.contains(".link ")).findFirst().orElseThrow();
        // The code is the last space-separated word of the line, e.g. a line ending in ".link
        // abc12" yields "abc12".
        String code = line.substring(line.lastIndexOf(' ') + 1);
        // Waiting for the row means a bot looking the code up straight afterwards cannot miss it.
        await(() -> sql("SELECT COUNT(*) FROM core.LinkCodes WHERE code = ?", code) == 1, "code stored");
        return code;
    }

    /**
     * Reads the modules object's loadBots field by reflection; setAccessible lets the read succeed
     * whatever the field's access, and the returned LoadBots is what the group sync constructors
     * need.
     */
    static LoadBots bots() throws Exception {
        Field field = BLibsModules.class.getDeclaredField("loadBots");
        field.setAccessible(true);
        return (LoadBots) field.get(BLibs.getApi().getModules());
    }

    /**
     * Order matters: schema and cleanup first, then every service the bots connect to, then the
     * server, whose start makes the bots connect.
     */
    @BeforeAll
    static void enable() throws Exception {
        Harness.schema();
        clean();
        // Stale counts the status updater must overwrite.
        sql("INSERT INTO core.DataNetwork VALUES ('dc', 99), ('ts', 99) ON DUPLICATE KEY UPDATE value = 99");

        // Channels 2 and 3 and groups 10 and 11 are the ones the TeamSpeak tests move clients into
        // and expect on linked clients.
        ts = new TeamSpeakServer(0, "serveradmin", "changeme").channel(2, "Cekarna").channel(3, "TS3 LINK").group(10, "Verify").group(11, "VIP");
        Discord.reset();
        guild = Discord.guild(316544770761687041L, "Server");
        guild.role(20, "Verify");
        guild.role(21, "VIP");
        guild.role(686669566784700541L, "Admin");
        link = guild.channel(10, "propojeni");
        guild.channel(808366647416455228L, "verifikace");
        anna = guild.member(1001, "Anna");
        bob = guild.member(1002, "Bob");
        owner = guild.member(382181023925927946L, "Owner");
        owner.give(guild.getRoleById(686669566784700541L));
        LuckPermsStandIn.install();
        vip = Node.builder("group.vip").build();
        // BotsSteve starts with VIP, so the first Discord link grants both Verify and VIP, which
        // is why tests wait for two roles.
        group(true);

        // Port 0 lets the system pick a free port, later read back through getAddress for
        // bots.yml.
        receiver = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        receiver.createContext("/hook", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            posts.add(body);
            // The shutdown post is refused, which the webhook only logs.
            exchange.sendResponseHeaders(body.contains("vypnut") ? 404 : 204, -1);
            exchange.close();
        });
        receiver.start();
        // subscribe blocks until unsubscribed, so it runs on its own daemon thread, which cannot
        // keep the JVM alive after the tests.
        Thread listen = new Thread(() -> {
            try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
                jedis.subscribe(subscriber, "BasicCore-Spigot");
            }
        });
        listen.setDaemon(true);
        listen.start();

        // Turns each module section matching Discord or TeamSpeak from disabled to enabled; $1
        // keeps whichever name matched.
        Harness.write(dir, "modules.yml", "(Discord|TeamSpeak):\n    Enabled: false", "$1:\n    Enabled: true");
        // Enables the bots, points the webhook at the local receiver's /hook path and replaces
        // port 10011 with the port ts listens on.
        Harness.write(dir, "bots.yml", "Enabled: false", "Enabled: true", "Webhook: ''", "Webhook: http://localhost:" + receiver.getAddress().getPort() + "/hook",
                "10011", String.valueOf(ts.port()));
        server = Harness.paper(dir, "bots");
        log = Harness.log(server.getLogger());
        // Both bots are ready only once Discord has the cleargroup command and the server has the
        // ts3 command.
        await(() -> Discord.commands().containsKey("cleargroup") && server.getCommandMap().getCommand("ts3") != null, "bots started");
        steve = server.join("BotsSteve", null);
        steve.permissions().addAll(Set.of("bcore.command.discord", "bcore.command.discord.link", "bcore.command.teamspeak", "bcore.command.teamspeak.link"));
    }

    /**
     * Deletes only BotsSteve's rows, so it is safe to run both before the tests and after them.
     */
    static void clean() {
        sql("DELETE FROM core.LinkCodes WHERE sender = 'BotsSteve'");
        sql("DELETE FROM core.LinkDiscord WHERE name = 'BotsSteve'");
        sql("DELETE FROM core.LinkTeamSpeak WHERE name = 'BotsSteve'");
    }

    @AfterAll
    static void stop() throws Exception {
        // Cleanup sits in finally so the database rows are removed even if stopping the server or
        // a service throws.
        try {
            Harness.stop(server, "bots");
            subscriber.unsubscribe();
            receiver.stop(0);
            ts.close();
        } finally {
            clean();
            sql("DELETE FROM core.DataNetwork WHERE service IN ('dc', 'ts')");
        }
    }

    @Test
    @Order(1)
    void startupIsPostedAndTheStatusUpdaterWritesMemberCounts() throws Exception {
        // The written counts replace the stale 99: Discord 3 is Anna, Bob and Owner; TeamSpeak 1
        // is the query client alone, since no client has joined yet.
        await(() -> posts.stream().anyMatch(p -> p.contains("spuštěn")), posts);
        // Discord counts the guild's members, TeamSpeak every client (the bot's own query client too).
        await(() -> sql("SELECT value FROM core.DataNetwork WHERE service = 'dc'") == 3
                && sql("SELECT value FROM core.DataNetwork WHERE service = 'ts'") == 1, "DataNetwork counts");
    }

    @Test
    @Order(2)
    void discordLinkCodeThenSlashLinkThenUnlink() throws Exception {
        // Before linking, /discord shows the unlinked status line.
        server.runPlayerCommand(steve, "/discord");
        await(() -> steve.inbox().lines().stream().anyMatch(l -> l.contains("Ucet nepripojen")), steve.inbox().lines());
        String code = code("dc");

        // The link channel keeps only commands.
        anna.say(link, "ahoj");
        anna.say(link, ".link " + code);
        // Waiting for the plain text to vanish while the .link message stays shows the channel
        // deletes only non-command messages.
        await(() -> !link.texts().contains("ahoj"), link.texts());
        assertTrue(link.texts().contains(".link " + code));

        // A code that was never issued gets the not-found reply and creates no link row.
        anna.slash(link, "link", "zzzzz");
        await(() -> link.history().contains("<@1001>, je mi líto, tento kód jsem nenašel. Vygeneruj prosím nový"), link.history());
        assertFalse(linkedDiscord());

        // The valid code adds Verify (20) and VIP (21), sets the member's nickname to the player
        // name and stores the Discord id 1001 with the player.
        anna.slash(link, "link", code);
        await(() -> anna.roles().size() == 2, anna.roles());
        assertTrue(link.history().contains("<@1001>, tvůj účet byl úspěšně připojen k serveru!"), link.history()::toString);
        assertEquals("BotsSteve", anna.nickname());
        assertEquals(Set.of(guild.getRoleById(20), guild.getRoleById(21)), Set.copyOf(anna.roles()));
        assertEquals(1, sql("SELECT COUNT(*) FROM core.LinkDiscord WHERE name = 'BotsSteve' AND id = 1001"));
        steve.inbox().clear();
        // /dclink now reports the linked account as Anna#0000.
        server.runPlayerCommand(steve, "/dclink");
        await(() -> steve.inbox().lines().stream().anyMatch(l -> l.contains("Discord ID: Anna#0000")), steve.inbox().lines());

        // Bob never linked, so his unlink gets a reply ending with a mention of the channel
        // 808366647416455228 created in enable.
        bob.slash(link, "unlink");
        await(() -> link.history().stream().anyMatch(m -> m.startsWith("<@1002>, nejsi verifikován") && m.endsWith("<#808366647416455228>")), link.history());
        // Unlinking removes both roles and the link row.
        anna.slash(link, "unlink");
        await(() -> anna.roles().isEmpty() && !linkedDiscord(), anna.roles());
        assertTrue(link.history().contains("<@1001>, tvůj účet byl úspěšně odpojen od minecraftu!"));
    }

    @Test
    @Order(3)
    void discordGroupSyncAndUnlinkingAnotherPlayer() throws Exception {
        anna.slash(link, "link", code("discord"));
        await(() -> anna.roles().size() == 2, anna.roles());

        LoadBots bots = bots();
        // With VIP removed, the sync keeps only Verify (20); restoring it brings VIP back, for two
        // roles again.
        group(false);
        new DiscordGroupSync(BLibs.getApi(), bots).run();
        await(() -> anna.roles().equals(List.of(guild.getRoleById(20))), anna.roles());
        group(true);
        new DiscordGroupSync(BLibs.getApi(), bots).run();
        await(() -> anna.roles().size() == 2, anna.roles());
        // A configured role missing from the guild fails the sync, which is printed.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            // 999 is not a role in the guild, which makes the sync fail.
            bots.getDiscordManager().getInterface().getRoles().put("VIP", 999L);
            new DiscordGroupSync(BLibs.getApi(), bots).run();
            await(() -> err.toString().contains("No such member or role in guild Server"), err);
        } finally {
            System.setErr(stderr);
            bots.getDiscordManager().getInterface().getRoles().put("VIP", 21L);
        }

        server.getConsoleSender().inbox().clear();
        // An unknown player gets the no-link message; unlinking BotsSteve deletes the row and
        // publishes dc-unlink with Discord id 1001 on Redis.
        server.runConsoleCommand("discord unlink BotsNobody");
        server.runConsoleCommand("dc unlink BotsSteve");
        await(() -> !linkedDiscord() && redis.stream().anyMatch(m -> m.contains("\"dc-unlink\":\"1001\"")), redis);
        await(() -> server.getConsoleSender().inbox().lines().containsAll(List.of(
                "Server » Tento hrac nema propojen discord ucet.", "Server » Zrusil jsi dc propojeni hraci BotsSteve.")), server.getConsoleSender().inbox().lines());
        // Without a link row the sync strips every configured role, Verify too.
        new DiscordGroupSync(BLibs.getApi(), bots).run();
        await(() -> anna.roles().isEmpty(), anna.roles());
    }

    @Test
    @Order(4)
    void clearGroupAndPingAnswerOnlyTheirFixedRoleAndUser() throws Exception {
        // Bob gets VIP so cleargroup 21 has exactly one member to remove, matching the count of 1
        // in the reply.
        bob.give(guild.getRoleById(21));
        // Anna has neither the Admin role nor the owner's id, so her cleargroup and ping are
        // ignored.
        anna.slash(link, "cleargroup", "21");
        anna.slash(link, "ping");
        // 999 is not a role in the guild and gets the not-found reply.
        owner.slash(link, "cleargroup", "999");
        await(() -> link.history().contains("Bohužel jsem skupinu s tímto ID nenalezl!"), link.history());
        owner.slash(link, "cleargroup", "21");
        owner.slash(link, "ping");
        await(() -> link.history().contains("Pong!"), link.history());
        assertTrue(bob.roles().isEmpty());
        assertTrue(link.history().contains("Úspěšně jsem odstranil 1 uživatelu ze skupiny \"VIP\" [21]"), link.history()::toString);
        // Anna, without the fixed role and id, got no answer.
        assertEquals(1, link.history().stream().filter(m -> m.startsWith("Zahájil")).count());
        assertEquals(1, link.history().stream().filter(m -> m.equals("Pong!")).count());
    }

    @Test
    @Order(5)
    void teamSpeakGreetingsLinkCodeThenLinkThenUnlink() throws Exception {
        // Moving into channel 2 publishes Tom's nickname under ts3 on Redis and sends him one
        // message; channel 3 sends a second one with the .link help.
        int tom = ts.join("tomUid=", "Tom", 1);
        ts.move(tom, 2);
        await(() -> redis.stream().anyMatch(m -> m.contains("\"ts3\":\"Tom\"")) && ts.received(tom).size() == 1, ts.received(tom));
        ts.move(tom, 3);
        await(() -> ts.received(tom).size() == 2 && ts.received(tom).get(1).contains(".link - Použij"), ts.received(tom));

        String expired = code("ts3");
        // A minute in the past is already enough for the bot to treat the code as expired.
        sql("UPDATE core.LinkCodes SET time = NOW() - INTERVAL 1 MINUTE WHERE code = ?", expired);
        ts.message(tom, ".link");
        ts.message(tom, ".link zzzzz");
        ts.message(tom, ".link " + expired);
        // Five messages: the two greetings plus one answer each to the bare .link, the unknown
        // code and the expired code.
        await(() -> ts.received(tom).size() == 5, ts.received(tom));
        assertTrue(ts.received(tom).containsAll(List.of("Musíš zadat kód vygenerován na serveru příkazem [B]/tslink[/B]",
                "Je mi líto, tento kód jsem nenašel. Vygeneruj prosím nový.", "Tento kód již bohužel vypršel! Vygeneruj prosím nový.")), ts.received(tom)::toString);

        ts.message(tom, ".link " + code("teamspeak"));
        // Linking adds Verify (10) and VIP (11) to group 8, which the client already holds before
        // linking and keeps afterwards.
        await(() -> ts.groups("tomUid=").equals(Set.of(8, 10, 11)), ts.groups("tomUid="));
        assertTrue(ts.received(tom).contains("Tvůj účet byl úspěšně připojen k serveru!"));
        assertEquals(1, sql("SELECT COUNT(*) FROM core.LinkTeamSpeak WHERE name = 'BotsSteve' AND uuid = 'tomUid='"));
        steve.inbox().clear();
        server.runPlayerCommand(steve, "/ts3");
        await(() -> steve.inbox().lines().stream().anyMatch(l -> l.contains("Ucet propojen. UUID: tomUid=")), steve.inbox().lines());

        // .unlink strips 10 and 11 and deletes the row; a second .unlink then gets the not-linked
        // reply.
        ts.message(tom, ".unlink");
        await(() -> ts.groups("tomUid=").equals(Set.of(8)), ts.groups("tomUid="));
        await(() -> sql("SELECT COUNT(*) FROM core.LinkTeamSpeak WHERE name = 'BotsSteve'") == 0, "LinkTeamSpeak row deleted");
        ts.message(tom, ".unlink");
        await(() -> ts.received(tom).contains("Tvůj účet není propojen. Pro propojeni si přečti místnost #XX"), ts.received(tom));
        // Tom leaves so the next test can join him again.
        ts.leave(tom);
    }

    @Test
    @Order(6)
    void teamSpeakGroupSyncAndUnlinkingAnotherPlayer() throws Exception {
        int tom = ts.join("tomUid=", "Tom", 3);
        ts.message(tom, ".link " + code("tslink"));
        await(() -> ts.groups("tomUid=").equals(Set.of(8, 10, 11)), ts.groups("tomUid="));

        LoadBots bots = bots();
        group(false);
        new TeamSpeakGroupSync(BLibs.getApi(), bots).run();
        await(() -> ts.groups("tomUid=").equals(Set.of(8, 10)), ts.groups("tomUid="));
        group(true);
        new TeamSpeakGroupSync(BLibs.getApi(), bots).run();
        await(() -> ts.groups("tomUid=").equals(Set.of(8, 10, 11)), ts.groups("tomUid="));

        // Unlinked one after another, Tom (without VIP by now) and then Ann (with it) each lose every managed group.
        group(false);
        new TeamSpeakGroupSync(BLibs.getApi(), bots).run();
        await(() -> ts.groups("tomUid=").equals(Set.of(8, 10)), ts.groups("tomUid="));
        unlinkTeamSpeak("tomUid=", bots);
        group(true);
        // Ann links the same player with a fresh code once Tom's link is gone.
        ts.message(ts.join("annUid=", "Ann", 3), ".link " + code("tslink"));
        await(() -> ts.groups("annUid=").equals(Set.of(8, 10, 11)), ts.groups("annUid="));
        unlinkTeamSpeak("annUid=", bots);
    }

    /** Unlinks BotsSteve from the console; the group sync then leaves the client only Guest. */
    static void unlinkTeamSpeak(String uid, LoadBots bots) throws InterruptedException {
        // The link row's id is read before unlinking, since the row is deleted and the Redis
        // ts3-unlink message carries this id.
        int dbId = sql("SELECT id FROM core.LinkTeamSpeak WHERE name = 'BotsSteve'");
        server.runConsoleCommand("ts3 unlink BotsSteve");
        await(() -> redis.stream().anyMatch(m -> m.contains("\"ts3-unlink\":\"" + dbId + "\"")), redis);
        new TeamSpeakGroupSync(BLibs.getApi(), bots).run();
        await(() -> ts.groups(uid).equals(Set.of(8)), ts.groups(uid));
    }

    @Test
    @Order(7)
    void disablingPostsTheShutdownAndLogsTheRefusal() {
        // The assertions follow without await, so the shutdown post and its logged 404 must be
        // done by the time disablePlugin returns.
        server.getPluginManager().disablePlugin(server.getPluginManager().getPlugin("BLibs"));
        assertTrue(posts.stream().anyMatch(p -> p.contains("vypnut")), posts::toString);
        assertTrue(log.contains("Discord webhook answered 404"), log::toString);
    }
}
