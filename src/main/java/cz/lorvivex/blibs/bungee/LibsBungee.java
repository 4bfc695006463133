/*
 * BungeeCord plugin entry point: on enable it initialises Json, stores itself statically, loads
 * config.yml, then connects Redis and loads databases from that config; on disable it tears both
 * down. Getters hand the handlers and config to other code.
 */
package cz.lorvivex.blibs.bungee;

import cz.lorvivex.blibs.shared.databases.ConnectionFactories;
import cz.lorvivex.blibs.shared.databases.DatabaseHandler;
import cz.lorvivex.blibs.shared.dataholder.Config;
import cz.lorvivex.blibs.shared.dataholder.other.json.Json;
import cz.lorvivex.blibs.shared.redis.RedisHandler;

import net.md_5.bungee.api.plugin.Plugin;

public class LibsBungee extends Plugin {

    /**
     * Set only in onEnable, so getPlugin returns null before the plugin is enabled.
     */
    private static LibsBungee plugin;

    private RedisHandler redisHandler;
    private DatabaseHandler databaseHandler;

    private Config cfg;

    @Override
    public void onLoad() {

    }

    @Override
    public void onEnable() {
        Json.init();
        plugin = this;

        // Must precede the handler setup below, since both read their settings from cfg.
        cfg = Config.loadFromPlugin(this, "config.yml", "config.yml").saveYaml();

        redisHandler = new RedisHandler();
        redisHandler.connect(cfg);

        databaseHandler = new DatabaseHandler<>(this, ConnectionFactories.ASQL);
        databaseHandler.loadDatabases(cfg);
    }

    @Override
    public void onDisable() {
        // Teardown runs in reverse order of setup.
        databaseHandler.removeDatabases();
        redisHandler.disconnect();
    }

    public RedisHandler getRedisHandler() {
        return redisHandler;
    }

    public DatabaseHandler getDatabaseHandler() {
        return databaseHandler;
    }

    public Config getCfg() {
        return cfg;
    }

    public static LibsBungee getPlugin() {
        return plugin;
    }
}
