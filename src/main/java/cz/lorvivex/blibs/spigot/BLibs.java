/*
 * Starts the library on a Spigot server and holds its shared state in static fields, reached
 * through static getters and nms(). onEnable runs a fixed sequence: it loads the version-specific
 * NMS classes by reflection, prints a banner, loads config.yml and builds the BLibsAPI. It then
 * connects the configured databases, loads the access modules, connects Redis, subscribes the sync
 * manager and adds the debug command. Each of the three failure points logs the error, disables
 * the plugin and returns, so no later step runs. onDisable tears everything down through
 * api.destroy.
 */
package cz.lorvivex.blibs.spigot;

import cz.lorvivex.blibs.shared.BLibsPlugin;
import cz.lorvivex.blibs.shared.databases.DatabaseHandler;
import cz.lorvivex.blibs.shared.databases.asql.ASQLDatabaseConnection;
import cz.lorvivex.blibs.shared.dataholder.Config;
import cz.lorvivex.blibs.shared.redis.SyncListener;
import cz.lorvivex.blibs.shared.redis.SyncManager;
import cz.lorvivex.blibs.shared.redis.RedisHandler;
import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.spigot.commands.DebugCMD;
import cz.lorvivex.blibs.spigot.nms.NBTI;
import cz.lorvivex.blibs.spigot.nms.NmsAdapter;
import cz.lorvivex.blibs.spigot.utils.Version;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.logging.Logger;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class BLibs extends JavaPlugin implements BLibsPlugin {

    /**
     * Assigned first in onEnable, so it is null before the plugin enables.
     */
    @Getter
    private static BLibs plugin;

    /**
     * Stays null when onEnable fails at the NMS lookup, which is why onDisable checks it.
     */
    @Getter
    private static BLibsAPI api;

    @Getter
    private static Config cfg;

    private static NmsAdapter NMSAdapter;

    @Getter
    private static NBTI nbt;

    /**
     * Built at construction from the plugin description; the authors list's toString form is
     * passed through StringUtils.stripBrackets.
     */
    private final String MESSAGE = "plugin with version " + this.getDescription().getVersion() + " by " + StringUtils.stripBrackets(getDescription().getAuthors().toString());

    public static NmsAdapter nms() {
        return NMSAdapter;
    }

    @Override
    public void onEnable() {
        BLibs.plugin = this;
        try {
            Version version = Version.CURRENT;
            // Throwing here sends a null version into the same catch, so the plugin disables with
            // the NMS message.
            if (version == null) throw new RuntimeException();
            getLogger().info(version.name());
            // For a package name P this loads cz.lorvivex.blibs.spigot.nms.P.NMSimpl, and NMS_NBT
            // the same way below.
            NMSAdapter = loadNMSClass(version.getPackageName(), "NMSimpl");
            nbt = loadNMSClass(version.getPackageName(), "NMS_NBT");
        }catch (Exception e){
            e.printStackTrace();
            disable("Couldn't find NMS provider");
            return;
        }
        List.of("",
                "<rainbow>    __          __    _ __                         </rainbow>",
                "<rainbow>   / /_        / /   (_) /_  _________ ________  __</rainbow>",
                "<rainbow>  / __ \\______/ /   / / __ \\/ ___/ __ `/ ___/ / / /</rainbow>",
                "<rainbow> / /_/ /_____/ /___/ / /_/ / /  / /_/ / /  / /_/ / </rainbow>",
                "<rainbow>/_.___/     /_____/_/_.___/_/   \\__,_/_/   \\__, /  </rainbow>",
                "<rainbow>                                          /____/   </rainbow>",
                "", "<dark_green>Loading..").forEach(Bukkit.getConsoleSender()::sendRichMessage);
        //Loads main config file
        BLibs.cfg = Config.loadFromPlugin(this, "config.yml", "config.yml", "Databases", "Redises").saveYaml();
        // Builds every handler and BLibsModules, which loads its own YAML files and SQLite
        // databases. The databases named in config.yml are only connected on the next step.
        BLibs.api = new BLibsAPI(this);
        //Loads all database connections from config
        if(!api.getDatabaseHandler().loadDatabases(cfg)){
            disable("Couldn't connect to DB");
            return;
        }
        // The access modules need the core database loaded above.
        api.getModules().loadAccess();
        //Loads all redis connections from config
        if(!api.getRedisHandler().connect(cfg)){
            disable("Couldn't connect to Redis");
            return;
        }
        // The sync manager was built before Redis connected and got no subscription; it subscribes now.
        SyncManager sync = api.getSyncManager();
        sync.setListenerId(api.getRedisHandler().listen(new SyncListener(sync), sync.getChannel()));
        //Adds debug cmd
        api.getCommandHandler().addCommand(this, new DebugCMD(this));

        getLogger().info("Enabled " + MESSAGE);
    }

    /**
     * Plugin manager disablePlugin runs onDisable, so api.destroy still runs if the API exists.
     * Callers must return afterwards, or the rest of onEnable would continue on a disabled plugin.
     */
    private void disable(String error){
        getLogger().severe(error);
        Bukkit.getPluginManager().disablePlugin(this);
    }

    @Override
    public void onDisable() {
        // API is not created yet when enabling failed at the NMS lookup
        if (api != null) {
            api.destroy();
        }

        getLogger().info("Disabled " + MESSAGE);
    }

    @SuppressWarnings("unchecked")
    private <T> T loadNMSClass(String version, String clazz) throws Exception {
        // Class.forName throws ClassNotFoundException for an unknown package, and that reaches
        // onEnable's catch. The cast to T is unchecked, so a class of the wrong type fails with
        // ClassCastException at the caller's assignment, which is inside the same try.
        Class<?> nmsClass = Class.forName(String.format("cz.lorvivex.blibs.spigot.nms.%s.%s"
                , version, clazz));
        try {
            Constructor<?> constructor = nmsClass.getConstructor();
            return (T) constructor.newInstance();
        } catch (NoSuchMethodException error) {
            throw new RuntimeException("Unable to find valid NMS");
        }
    }

    @Override
    public String dataDirectory() {
        return getDataFolder().toString();
    }

    @Override
    public Logger logger() {
        return getLogger();
    }

    /**
     * This and getDatabaseHandler delegate to api, so they throw NullPointerException if called
     * before the API is built.
     */
    @Override
    public RedisHandler getRedisHandler() {
        return api.getRedisHandler();
    }

    @Override
    public DatabaseHandler<ASQLDatabaseConnection> getDatabaseHandler() {
        return api.getDatabaseHandler();
    }
}
