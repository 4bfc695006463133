/*
 * Sets up the optional features of the plugin. The constructor loads modules.yml, the lang file
 * and bots.yml, and registers the hook listeners enabled in hooks.yml. It then adds the IP
 * whitelist if switched on, opens the onlinetime SQLite file with its table, and registers the
 * placeholder, gamemode, enchant, ender chest and help parts. Bot loading is deferred to the first
 * server tick. loadAccess must be called later by BLibs, once the core database is connected, and
 * disable stops the bots on shutdown. Commands and listeners go through the API's handlers, so
 * destroy unregisters them.
 */
package cz.lorvivex.blibs.spigot;

import cz.lorvivex.blibs.shared.databases.hikari.DatabaseConnection;
import cz.lorvivex.blibs.shared.dataholder.Config;
import cz.lorvivex.blibs.spigot.bots.LoadBots;
import cz.lorvivex.blibs.spigot.commands.MainCommand;
import cz.lorvivex.blibs.spigot.hooks.beaconplus3.BeaconPlusEvent;
import cz.lorvivex.blibs.spigot.hooks.cmi.Cheque;
import cz.lorvivex.blibs.spigot.hooks.jetsminions.MinionCommand;
import cz.lorvivex.blibs.spigot.hooks.jetsminions.MinionsManager;
import cz.lorvivex.blibs.spigot.hooks.scratchit.ScratchListener;
import cz.lorvivex.blibs.spigot.hooks.voidchest.VoidChestEvent;
import cz.lorvivex.blibs.spigot.hooks.wildstacker.StackedMobKeepHealth;
import cz.lorvivex.blibs.spigot.ipwhitelist.IpWhitelistManager;
import cz.lorvivex.blibs.spigot.modules.access.AccessManager;
import cz.lorvivex.blibs.spigot.modules.access.StartupMaintenanceManager;
import cz.lorvivex.blibs.spigot.modules.enchant.EnchantHandler;
import cz.lorvivex.blibs.spigot.modules.enderchest.EnderChestSizeListener;
import cz.lorvivex.blibs.spigot.modules.gamemode.GamemodeCommand;
import cz.lorvivex.blibs.spigot.modules.help.HelpCommandListener;
import cz.lorvivex.blibs.spigot.modules.onlinetime.OnlineTimeManager;
import cz.lorvivex.blibs.spigot.placeholders.PlaceholderManager;
import cz.lorvivex.blibs.spigot.placeholders.types.OnlineTimePlaceholder;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;

public final class BLibsModules {

    private final BLibs plugin;
    private final BLibsAPI api;
    @Getter
    private final Config modules;
    @Getter
    private final Config lang;
    /**
     * The SQLite file onlinetime.db, holding the OnlineTime table.
     */
    @Getter
    private final DatabaseConnection database;
    @Getter
    private final OnlineTimeManager onlineTimeManager;
    /**
     * Null until loadAccess has run.
     */
    @Getter
    private AccessManager accessManager;
    @Getter
    private final Config bots;
    /**
     * Null until the scheduled task runs; disable relies on that to skip bots that never started.
     */
    private LoadBots loadBots;

    public BLibsModules(BLibs plugin, BLibsAPI api){
        this.plugin = plugin;
        this.api = api;
        this.modules = Config.loadFromPlugin(plugin, "modules.yml", "modules.yml").saveYaml();
        this.lang = Config.loadFromPlugin(plugin, "langSpigot.yml", "lang.yml").saveYaml();
        this.bots = Config.loadFromPlugin(plugin, "bots.yml", "bots.yml").saveYaml();
        loadHooks();

        if(modules.getBoolean("IPWhitelist.Enabled")){
            addListener(new IpWhitelistManager(this));
        }

        // Opened through the API's database handler, so destroy closes it with removeDatabases.
        this.database = api.getDatabaseHandler().loadSQLite(plugin, "onlinetime", "onlinetime.db");
        // Joined so the table exists before OnlineTimeManager is built on the next line. The uuid
        // key is 36 characters, the length of a hyphenated UUID string, and PRIMARY KEY keeps one
        // row per player.
        this.database.updateSQLite("CREATE TABLE IF NOT EXISTS OnlineTime(uuid VARCHAR(36) PRIMARY KEY, time INTEGER)").join();
        this.onlineTimeManager = new OnlineTimeManager(plugin, api, this);
        // The libs expansion, with %libs_onlinetime_...%, only where PlaceholderAPI runs.
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            // isPluginEnabled is used here, so a PlaceholderAPI that is installed but disabled
            // gets no expansion.
            new PlaceholderManager(plugin).addSubPlaceholder(new OnlineTimePlaceholder());
        }
        api.getCommandHandler().addCommand(plugin, new GamemodeCommand(this));
        // Each part of these reads its own switch (Enchant.*.Enabled, Help.Block).
        EnchantHandler.init(plugin, api, this);
        addListener(new EnderChestSizeListener());
        addListener(new HelpCommandListener(this));
        // The bots use the databases and Redis, which BLibs connects after this, so they start on the first tick.
        Bukkit.getScheduler().runTask(plugin, () -> {
            loadBots = new LoadBots();
            loadBots.loadBots(plugin, api, this);
        });
    }

    /**
     * Called when the plug-in disables: stops the bots if they were started.
     */
    public void disable(){
        if (loadBots != null) loadBots.disable();
    }

    /**
     * Access and startup maintenance keep their state in the core database, so BLibs calls this
     * once that is connected.
     */
    public void loadAccess(){
        // Not guarded against repeat calls: calling this twice replaces the AccessManager and
        // registers a second StartupMaintenanceManager listener.
        this.accessManager = new AccessManager(plugin, api, this);
        accessManager.loadUsersToWhitelist();
        addListener(new StartupMaintenanceManager(plugin, this));
    }

    /**
     * Used only by loadHooks; the constructor adds GamemodeCommand through the handler directly.
     */
    private void addCommand(MainCommand command){
        api.getCommandHandler().addCommand(plugin, command);
    }

    /**
     * Registering through ListenerHandler, rather than the Bukkit plugin manager, lets
     * removeListeners in destroy unregister every module listener.
     */
    private void addListener(Listener listener){
        api.getListenerHandler().addListener(plugin, listener);
    }


    /**
     * Runs first in the constructor, before the onlinetime database exists, so hooks cannot depend
     * on it.
     */
    private void loadHooks(){
        Config hooks = Config.loadFromPlugin(plugin, "hooks.yml"
                , "hooks.yml").saveYaml();
        //Minion module
        if (hooks.getBoolean("Minions.Enabled")) {
            addListener(new MinionsManager(hooks));
            addCommand(new MinionCommand());
        }
        //BeaconPlus module
        if (hooks.getBoolean("BeaconPlus")) addListener(new BeaconPlusEvent());
        //CMI
        if (hooks.getBoolean("CMI")) addListener(new Cheque());
        //ScrachIt
        if (hooks.getBoolean("ScrachIt")) addListener(new ScratchListener());
        //VoidChest
        if (hooks.getBoolean("VoidChest")) addListener(new VoidChestEvent());
        //WildStacker
        if (hooks.getBoolean("WildStacker")) addListener(new StackedMobKeepHealth(plugin));
    }

}
