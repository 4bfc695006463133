/*
 * Creates and holds one instance of each handler used by the plugin, plus the modules, the Vault
 * economy and the anti-dupe API. The constructor assigns fields in a fixed order, and several of
 * these objects receive this before construction finishes. Each of them may therefore only use
 * fields that were assigned before it. destroy undoes the registrations and the packet objects;
 * the connections are closed at the end.
 */
package cz.lorvivex.blibs.spigot;

import cz.lorvivex.blibs.shared.databases.ConnectionFactories;
import cz.lorvivex.blibs.shared.databases.DatabaseHandler;
import cz.lorvivex.blibs.shared.databases.asql.ASQLDatabaseConnection;
import cz.lorvivex.blibs.shared.redis.RedisHandler;
import cz.lorvivex.blibs.shared.redis.SyncManager;
import cz.lorvivex.blibs.spigot.antidupe.AntiDupeAPI;
import cz.lorvivex.blibs.spigot.commands.CommandHandler;
import cz.lorvivex.blibs.spigot.listeners.ListenerHandler;
import cz.lorvivex.blibs.spigot.packets.PacketHandler;
import cz.lorvivex.blibs.spigot.packets.armorstand.PacketArmorStandHandler;
import cz.lorvivex.blibs.spigot.packets.bossbar.PacketBossbarHandler;
import cz.lorvivex.blibs.spigot.packets.gui.PacketGUIHandler;
import cz.lorvivex.blibs.spigot.packets.hologram.PacketHologramHandler;
import cz.lorvivex.blibs.spigot.packets.item.PacketItemHandler;
import cz.lorvivex.blibs.spigot.packets.sign.PacketSignHandler;

import lombok.Getter;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Lombok generates a getter for every field, and that is the only way other code reaches them.
 */
@Getter
public final class BLibsAPI {

    private final CommandHandler commandHandler;
    private final ListenerHandler listenerHandler;
    private final DatabaseHandler<ASQLDatabaseConnection> databaseHandler;
    private final RedisHandler redisHandler;
    private final PacketGUIHandler packetGuiHandler;
    private final PacketHandler packetHandler;
    private final SyncManager syncManager;
    private final PacketItemHandler packetItemHandler;
    private final PacketSignHandler packetSignHandler;
    private final PacketArmorStandHandler packetArmorStandHandler;
    private final PacketHologramHandler packetHologramHandler;
    private final PacketBossbarHandler packetBossbarHandler;
    private final BLibsModules modules;
    private final Economy economy;
    private final AntiDupeAPI antiDupeAPI;

    /**
     * The order matters. BLibsModules and AntiDupeAPI call getCommandHandler, getListenerHandler
     * and getDatabaseHandler on this half-built object, so those three fields come first.
     * PacketHandler takes the modules, so it follows them.
     */
    public BLibsAPI(BLibs plugin){
        this.commandHandler = new CommandHandler();
        this.listenerHandler = new ListenerHandler();
        this.databaseHandler = new DatabaseHandler<>(plugin, ConnectionFactories.ASQL);
        this.redisHandler = new RedisHandler();
        this.packetGuiHandler = new PacketGUIHandler(plugin);
        this.packetItemHandler = new PacketItemHandler(plugin);
        this.packetSignHandler = new PacketSignHandler(plugin, this);
        this.packetArmorStandHandler = new PacketArmorStandHandler(plugin, this);
        this.packetHologramHandler = new PacketHologramHandler(plugin, this);
        this.packetBossbarHandler = new PacketBossbarHandler(plugin);
        this.modules = new BLibsModules(plugin, this);
        this.packetHandler = new PacketHandler(plugin, this, modules);
        // Built while Redis is still unconnected; BLibs.onEnable subscribes it once connect
        // succeeds.
        this.syncManager = new SyncManager(redisHandler, plugin.getLogger(), "BLibs");
        this.antiDupeAPI = new AntiDupeAPI(plugin, this);

        // economy is null when Vault is absent or no Economy provider is registered at this
        // moment. Because the field is final, a provider registered later is never picked up, and
        // users must handle null.
        if(Bukkit.getPluginManager().getPlugin("Vault") != null){
            RegisteredServiceProvider<Economy> rsp = Bukkit.getServer()
                    .getServicesManager().getRegistration(Economy.class);
            if (rsp != null) {
                this.economy = rsp.getProvider();
            }else economy = null;
        }else economy = null;
    }

    /**
     * Stops the modules' bots, unregisters commands and listeners and removes packet objects, then closes the
     * database and Redis connections last.
     */
    public void destroy(){
        // Bots are stopped first, while the database and Redis connections they use are still
        // open.
        modules.disable();
        commandHandler.removeCommands();
        listenerHandler.removeListeners();
        packetGuiHandler.closeAllGUIs();
        packetItemHandler.destroyAllItems();
        packetSignHandler.destroyAllSigns();
        packetHologramHandler.destroyAllHolograms();
        packetBossbarHandler.destroyAllBossBars();
        packetHandler.extractPlayers();
        packetArmorStandHandler.destroy();
        databaseHandler.removeDatabases();
        redisHandler.disconnect();
    }
}
