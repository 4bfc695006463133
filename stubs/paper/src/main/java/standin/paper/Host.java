// Stand-in server host: starts the server, loads and enables the plug-in jars named on the command line, then reads typed lines:
// a console command; "join <name> [ip]"; "quit <name>"; "<name> /<command>" (run as that player); "<name> <verb> ..." (see Actions); "stop"; and what a client
// sends: "click <name> <slot> <button> <mode>" and "close <name>" (the open window), "rightclick <name> <x> <y> <z>" (a block),
// "interact <name> <entityId> [attack|sneak]" (an entity);
// "lp <name> <node>" (gives a LuckPerms node); "@discord <line>" (to the in-memory Discord of stubs/discord, see Discord.line)
package standin.paper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.node.Node;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class Host {
    private Host() {
    }

    public static void main(String[] args) throws Exception {
        CraftServer server = StandInServer.start(new File(System.getProperty("standin.dir", ".")), System.getProperty("standin.version", "1.21.4"));
        List<JavaPlugin> plugins = new ArrayList<>();
        // A name ending in .yml is the plugin.yml of a stand-in plug-in on the class path (e.g. standin/plugins/ProtocolLib.yml).
        for (String jar : args) plugins.add(jar.endsWith(".yml") ? server.loadPlugin(Host.class.getClassLoader(), Host.class.getClassLoader().getResource(jar)) : server.loadPlugin(new File(jar)));
        plugins.forEach(server::enablePlugin);
        server.getLogger().info("Done! Type join <name> [ip], quit <name>, <name> /<command>, <name> open|put|enchant|close|enderchest|tab ..., a console command, or stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !handle(server, line.trim())) {
            // next line
        }
        server.stop();
        System.exit(0);
    }

    private static Player online(CraftServer server, String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /** Runs one typed line; true once it was "stop". */
    static boolean handle(CraftServer server, String line) {
        if (line.isEmpty()) return false;
        String[] words = line.split(" ");
        try {
            if (line.equals("stop")) return true;
            if (words[0].equals("join") && words.length >= 2) {
                server.join(words[1], words.length > 2 ? words[2] : null);
            } else if (words[0].equals("quit") && words.length == 2) {
                server.quit(words[1]);
            } else if (words[0].equals("click") && words.length == 5) {
                server.click(online(server, words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
            } else if (words[0].equals("close") && words.length == 2) {
                server.closeWindow(online(server, words[1]));
            } else if (words[0].equals("rightclick") && words.length == 5) {
                Player player = online(server, words[1]);
                server.rightClick(player, player.getWorld().getBlockAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4])));
            } else if (words[0].equals("interact") && (words.length == 3 || words.length == 4)) {
                String how = words.length == 4 ? words[3] : "";
                server.interact(online(server, words[1]), Integer.parseInt(words[2]), how.equals("attack"), how.equals("sneak"));
            } else if (words[0].equals("lp") && words.length == 3) {
                LuckPermsProvider.get().getUserManager().loadUser(PlayerImpl.offlineUuid(words[1])).join().data().add(Node.builder(words[2]).build());
            } else if (words[0].equals("@discord") && words.length >= 2) {
                Class.forName("cz.lorvivex.blibs.standin.discord.Discord", true, server.getPluginManager().getPlugin("BLibs").getClass().getClassLoader())
                        .getMethod("line", String.class).invoke(null, line.substring(9));
            } else if (words.length >= 2 && words[1].startsWith("/")) {
                Player player = server.getPlayerExact(words[0]);
                if (player == null) server.getLogger().warning(words[0] + " is not online");
                else server.runPlayerCommand(player, line.substring(words[0].length() + 1));
            } else if (words.length >= 2 && server.getPlayerExact(words[0]) instanceof PlayerImpl player
                    && server.getScheduler().callSync(() -> Actions.handle(player, java.util.Arrays.copyOfRange(words, 1, words.length)))) {
                return false;
            } else {
                server.runConsoleCommand(line.startsWith("/") ? line.substring(1) : line);
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            server.getLogger().log(java.util.logging.Level.SEVERE, "Error in \"" + line + "\"", e);
        }
        return false;
    }
}
