/*
 * Startup and shutdown of the proxy plugin. onEnable sets the static instance, loads config.yml,
 * connects Redis and the databases from that config, then fetches the RedisBungee API. If the API
 * is unavailable it tears the connections down again and returns early, so the managers and the
 * player-data listener are never created. Otherwise it builds the player, network, maintenance and
 * sync managers in that order and registers the listener; onDisable closes the databases and then
 * Redis.
 */
package cz.lorvivex.blibs.bungee;

import com.imaginarycode.minecraft.redisbungee.RedisBungeeAPI;

import cz.lorvivex.blibs.bungee.listeners.PlayerDataListener;
import cz.lorvivex.blibs.bungee.managers.MaintenanceManager;
import cz.lorvivex.blibs.bungee.managers.NetworkManager;
import cz.lorvivex.blibs.bungee.managers.PlayerManager;
import cz.lorvivex.blibs.bungee.sync.SyncManager;
import cz.lorvivex.blibs.bungee.utils.BungeeLogger;
import cz.lorvivex.blibs.shared.databases.ConnectionFactories;
import cz.lorvivex.blibs.shared.databases.DatabaseHandler;
import cz.lorvivex.blibs.shared.dataholder.Config;
import cz.lorvivex.blibs.shared.dataholder.other.json.Json;
import cz.lorvivex.blibs.shared.redis.RedisHandler;

import lombok.Getter;

import net.md_5.bungee.api.plugin.Plugin;

public class Bungee extends Plugin {
    /**
     * Static handle set in onEnable; other classes reach the proxy through getPlugin(), so it is
     * null before enabling.
     */
    @Getter private static Bungee plugin;
    @Getter private DatabaseHandler databaseHandler;
    @Getter private RedisHandler redisHandler;
    @Getter private RedisBungeeAPI redisBungeeAPI;
    @Getter private PlayerManager playerManager;
    @Getter private NetworkManager networkManager;
    @Getter private MaintenanceManager maintenanceManager;
    @Getter private SyncManager syncManager;

    //Config
    @Getter private Config cfg;

    @Override public void onLoad() {}

    @Override public void onEnable() {
        Json.init();
        // Assigned before any manager is built, so code run from their constructors can already
        // use getPlugin().
        plugin = this;

        //Configs
        cfg = Config.loadFromPlugin(this, "config.yml", "config.yml").saveYaml();

        //Connect Redis Server
        redisHandler = new RedisHandler();
        // Redis and the databases are opened before the RedisBungee check, so the failure path
        // below has both handlers to close.
        redisHandler.connect(cfg);
        databaseHandler = new DatabaseHandler<>(this, ConnectionFactories.ASQL);
        databaseHandler.loadDatabases(cfg);
        try {
            redisBungeeAPI = RedisBungeeAPI.getRedisBungeeApi();
            // Null while RedisBungee is not enabled; without its jar the call throws NoClassDefFoundError.
            if (redisBungeeAPI == null) throw new IllegalStateException();
        } catch(Exception | NoClassDefFoundError e) {
            BungeeLogger.log("&cRedisBungee is not installed!");
            // Closes the Redis and database connections opened above; returning here leaves every
            // manager getter returning null for the rest of the plugin's life.
            onDisable();
            return;
        }
        // The managers read cfg, Redis, the databases and RedisBungee.
        playerManager = new PlayerManager(this);
        networkManager = new NetworkManager(this);
        // Called right after construction with the name the NetworkManager itself reports.
        networkManager.proxyInitiated(networkManager.getProxyName());
        maintenanceManager = new MaintenanceManager(this);
        syncManager = new SyncManager(this);

        //Register listeners
        getProxy().getPluginManager().registerListener(this, new PlayerDataListener(this));
    }

    /**
     * Runs on proxy shutdown and from the failed-startup path in onEnable.
     */
    @Override public void onDisable() {
        databaseHandler.removeDatabases();
        redisHandler.disconnect();
    }
}
