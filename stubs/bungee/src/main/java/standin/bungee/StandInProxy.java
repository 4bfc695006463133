// Stands in for the BungeeCord proxy (host): plug-ins, events, scheduler, players and servers behind the served API.
package standin.bungee;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import com.imaginarycode.minecraft.bhubmagic.HubMagic;
import com.imaginarycode.minecraft.redisbungee.RedisBungeeAPI;
import de.myzelyam.api.vanish.PremiumVanish;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.event.EventBus;
import org.yaml.snakeyaml.Yaml;
import standin.Impl;
import standin.luckperms.LuckPermsStandIn;

public final class StandInProxy extends ProxyServer {
    private static StandInProxy instance;
    private final Logger logger = Logger.getLogger("Proxy");
    private final PluginManager pluginManager = new PluginManager(this, new Yaml(), new EventBus(logger), null);
    private final Scheduler scheduler = new Scheduler();
    private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
    private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
    private final Set<Plugin> enabled = new HashSet<>();
    private final CommandSender console = Impl.of(CommandSender.class, new Object() {
        public String getName() { return "CONSOLE"; }
        public void sendMessage(String message) { logger.info(message); }
        public boolean hasPermission(String permission) { return true; }
    });
    private final File pluginsFolder;

    private StandInProxy(File dir) {
        pluginsFolder = new File(dir, "plugins");
        logger.setUseParentHandlers(false);
        Handler out = new StreamHandler(System.out, new Formatter() {
            @Override public String format(LogRecord r) {
                String text = "[" + r.getLevel() + "] " + ChatColor.stripColor(formatMessage(r)) + System.lineSeparator();
                return r.getThrown() == null ? text : text + r.getThrown() + System.lineSeparator();
            }
        }) {
            @Override public synchronized void publish(LogRecord r) { super.publish(r); flush(); }
        };
        logger.addHandler(out);
        // Three fixed backends, whereas BungeeCord reads its servers from config.yml.
        for (String name : List.of("lobby1", "lobby2", "survival")) servers.put(name, Impl.of(ServerInfo.class, new Backend(name)));
    }

    /**
     * Starts the proxy once per JVM (the API allows one instance) with LuckPerms and the stand-in proxy plug-ins
     * RedisBungee, HubMagic and PremiumVanish enabled; dir holds the plugins folder.
     */
    public static synchronized StandInProxy start(File dir) throws Exception {
        if (instance != null) return instance;
        instance = new StandInProxy(dir);
        ProxyServer.setInstance(instance);
        LuckPermsStandIn.install();
        for (Class<? extends Plugin> main : List.of(RedisBungeeAPI.class, HubMagic.class, PremiumVanish.class)) {
            PluginDescription d = new PluginDescription();
            d.setName(main.getSimpleName().replace("API", ""));
            d.setMain(main.getName());
            d.setVersion("stand-in");
            instance.add(d);
        }
        instance.enableAll();
        return instance;
    }

    /**
     * Loads a plug-in whose classes are on this class path (the API's class loader refuses those): the instance is
     * made without running the no-argument Plugin constructor (nor the main class's field initializers), then set up
     * as the API's loader would, then loaded.
     */
    public Plugin add(PluginDescription description) throws Exception {
        Constructor<?> base = Plugin.class.getDeclaredConstructor(ProxyServer.class, PluginDescription.class);
        Plugin plugin = (Plugin) sun.reflect.ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(Class.forName(description.getMain()), base).newInstance(this, description);
        Method init = Plugin.class.getDeclaredMethod("init", ProxyServer.class, PluginDescription.class);
        init.setAccessible(true);
        init.invoke(plugin, this, description);
        plugins().put(description.getName(), plugin);
        plugin.onLoad();
        return plugin;
    }

    /** Loads and enables the plug-in described by a bungee.yml whose main class is on this class path. */
    public Plugin add(InputStream bungeeYml) throws Exception {
        Plugin plugin = add(new Yaml().loadAs(bungeeYml, PluginDescription.class));
        enableAll();
        return plugin;
    }

    /** Enables the loaded plug-ins not enabled yet, in load order. */
    public void enableAll() {
        for (Plugin plugin : new ArrayList<>(plugins().values())) {
            if (!enabled.add(plugin)) continue;
            try {
                plugin.onEnable();
                logger.info("Enabled plugin " + plugin.getDescription().getName());
            } catch (Throwable t) {
                logger.log(java.util.logging.Level.WARNING, "Exception enabling " + plugin.getDescription().getName(), t);
            }
        }
    }

    public void disable(Plugin plugin) {
        if (enabled.remove(plugin)) {
            try {
                plugin.onDisable();
            } catch (Throwable t) {
                logger.log(java.util.logging.Level.WARNING, "Exception disabling " + plugin.getDescription().getName(), t);
            }
            logger.info("Disabled plugin " + plugin.getDescription().getName());
        }
        pluginManager.unregisterListeners(plugin);
        pluginManager.unregisterCommands(plugin);
        scheduler.cancel(plugin);
        plugins().remove(plugin.getDescription().getName());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Plugin> plugins() {
        try {
            Field field = PluginManager.class.getDeclaredField("plugins");
            field.setAccessible(true);
            return (Map<String, Plugin>) field.get(pluginManager);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A client logs in: LoginEvent, then the player joins the first server. Returns the refusal reason, or null. */
    public String login(String name) {
        Connection connection = new Connection(name);
        // The completion callback does nothing, and the result is read as soon as callEvent
        // returns. A listener that registers an intent and decides later therefore cannot change
        // the outcome, unlike BungeeCord, which waits for every intent.
        LoginEvent event = pluginManager.callEvent(new LoginEvent(Impl.of(PendingConnection.class, connection), (e, error) -> {}));
        if (event.isCancelled()) {
            String reason = ChatColor.stripColor(event.getCancelReason());
            logger.info("Login of " + name + " refused: " + reason);
            return reason;
        }
        ProxiedPlayer player = Impl.of(ProxiedPlayer.class, connection);
        players.put(name.toLowerCase(), player);
        logger.info(name + " logged in");
        // This is always the first entry, lobby1, in insertion order. BungeeCord chooses through
        // its reconnect handler or the listener's server priorities.
        player.connect(servers.values().iterator().next());
        return null;
    }

    public boolean disconnect(String name) {
        ProxiedPlayer player = players.get(name.toLowerCase());
        if (player == null) return false;
        pluginManager.callEvent(new PlayerDisconnectEvent(player));
        players.remove(name.toLowerCase());
        logger.info(player.getName() + " disconnected");
        return true;
    }

    /** A player's connection: as a pending connection it answers the login, as a player it holds its server. */
    public final class Connection {
        private final String name;
        private final UUID uuid;
        private ServerInfo server;

        Connection(String name) {
            this.name = name;
            this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        public String getName() { return name; }

        public UUID getUniqueId() { return uuid; }

        public Server getServer() {
            if (server == null) return null;
            ServerInfo info = server;
            return Impl.of(Server.class, new Object() {
                public ServerInfo getInfo() { return info; }
            });
        }

        /**
         * The player switches at once and only a log line is written. BungeeCord fires
         * ServerConnectEvent and connects to the backend, so connect-event listeners never run
         * here.
         */
        public void connect(ServerInfo target) {
            server = target;
            logger.info(name + " -> " + target.getName());
        }

        public void sendMessage(String message) { logger.info("[to " + name + "] " + message); }

        @Override public String toString() { return name; }
    }

    /** A backend server known to the proxy. */
    public final class Backend {
        private final String name;

        Backend(String name) { this.name = name; }

        public String getName() { return name; }

        public Collection<ProxiedPlayer> getPlayers() {
            return players.values().stream().filter(p -> p.getServer() != null && p.getServer().getInfo().getName().equals(name)).toList();
        }
    }

    /** Runs tasks on a thread pool; ids count up from 1. */
    private final class Scheduler implements TaskScheduler {
        private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(4, r -> {
            Thread t = new Thread(r, "Proxy scheduler");
            t.setDaemon(true);
            return t;
        });
        private final AtomicInteger ids = new AtomicInteger();
        private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

        private final class Task implements ScheduledTask {
            private final int id = ids.incrementAndGet();
            private final Plugin owner;
            private ScheduledFuture<?> future;

            Task(Plugin owner) {
                this.owner = owner;
            }

            @Override public int getId() { return id; }
            @Override public Plugin getOwner() { return owner; }
            /**
             * Throws here, while BungeeCord returns the scheduled Runnable.
             */
            @Override public Runnable getTask() { throw new UnsupportedOperationException(); }
            @Override public void cancel() {
                future.cancel(false);
                tasks.remove(id);
            }
        }

        /**
         * Cancelling by id throws in this stub; BungeeCord's scheduler supports it.
         */
        @Override public void cancel(int id) { throw new UnsupportedOperationException(); }

        @Override public void cancel(ScheduledTask task) { task.cancel(); }

        @Override public int cancel(Plugin plugin) {
            List<Task> owned = tasks.values().stream().filter(t -> t.owner == plugin).toList();
            owned.forEach(Task::cancel);
            return owned.size();
        }

        @Override public ScheduledTask runAsync(Plugin owner, Runnable task) { return schedule(owner, task, 0, TimeUnit.MILLISECONDS); }

        @Override public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
            Task t = new Task(owner);
            tasks.put(t.id, t);
            t.future = pool.schedule(() -> {
                tasks.remove(t.id);
                task.run();
            }, delay, unit);
            return t;
        }

        /**
         * Repeating tasks throw in this stub, while BungeeCord's scheduler runs them at the given
         * period.
         */
        @Override public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) { throw new UnsupportedOperationException(); }

        @Override public Unsafe unsafe() { throw new UnsupportedOperationException(); }
    }

    @Override public String getName() { return "BungeeCord stand-in"; }
    @Override public String getVersion() { return "1.21-R0.4"; }
    @Override public Logger getLogger() { return logger; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return List.copyOf(players.values()); }
    @Override public ProxiedPlayer getPlayer(String name) { return players.get(name.toLowerCase()); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }
    @Override public Map<String, ServerInfo> getServers() { return servers; }
    @Override public ServerInfo getServerInfo(String name) { return servers.get(name); }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public CommandSender getConsole() { return console; }
    @Override public File getPluginsFolder() { return pluginsFolder; }
    @Override public TaskScheduler getScheduler() { return scheduler; }
    @Override public int getOnlineCount() { return players.size(); }

    /** Players leave, then the plug-ins are disabled in reverse load order. */
    @Override public void stop() {
        // BungeeCord's stop ends the JVM, but this returns with the process still running, so Host
        // calls System.exit itself.
        for (ProxiedPlayer player : getPlayers()) disconnect(player.getName());
        List<Plugin> loaded = new ArrayList<>(plugins().values());
        for (int i = loaded.size() - 1; i >= 0; i--) disable(loaded.get(i));
        logger.info("Proxy stopped");
    }

    /**
     * The reason is ignored and players leave without seeing it, whereas BungeeCord disconnects
     * each one with that reason.
     */
    @Override public void stop(String reason) { stop(); }

    // Not used by the plug-in.
    @Override public String getTranslation(String name, Object... args) { throw new UnsupportedOperationException(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
    @Override public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
    @Override public void registerChannel(String channel) { throw new UnsupportedOperationException(); }
    @Override public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }
    @Override public Collection<String> getChannels() { throw new UnsupportedOperationException(); }
    @Override public String getGameVersion() { throw new UnsupportedOperationException(); }
    @Override public int getProtocolVersion() { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String n, InetSocketAddress a, String m, boolean r) { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String n, SocketAddress a, String m, boolean r) { throw new UnsupportedOperationException(); }
    @Override public void broadcast(String message) { throw new UnsupportedOperationException(); }
    @Override public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException(); }
    @Override public void broadcast(BaseComponent message) { throw new UnsupportedOperationException(); }
    @Override public Collection<String> getDisabledCommands() { throw new UnsupportedOperationException(); }
    @Override public ProxyConfig getConfig() { throw new UnsupportedOperationException(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String partialName) { throw new UnsupportedOperationException(); }
    @Override public Title createTitle() { throw new UnsupportedOperationException(); }
    @Override public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}
