/*
 * Keeps the set of channel handlers and their Redis subscriptions in step: adding subscribes a
 * handler's perform to its mainChannel and stores the returned id, and removing forgets that id.
 * Both structures must change together, since removal finds the id by handler.
 */
package cz.lorvivex.blibs.bungee.sync;

import cz.lorvivex.blibs.bungee.Bungee;
import cz.lorvivex.blibs.bungee.sync.types.SyncAuth;
import cz.lorvivex.blibs.bungee.sync.types.SyncData;
import cz.lorvivex.blibs.bungee.sync.types.SyncInit;
import cz.lorvivex.blibs.bungee.sync.types.SyncReInit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.md_5.bungee.api.plugin.Plugin;

public class SyncManager {

    private final Bungee plugin;
    /**
     * The set drops duplicates by equals, and a handler already held is not subscribed again.
     */
    private final Set<ISync> syncs = new HashSet<>();
    /**
     * The id of each handler's subscription, which removal forgets.
     */
    private final Map<ISync, Integer> listeners = new HashMap<>();

    /**
     * Registers the four built-in handlers. SyncAuth and SyncData share "data", and SyncInit and
     * SyncReInit share "BasicCore", but each handler still gets its own subscription.
     */
    public SyncManager(final Bungee plugin) {
        this.plugin = plugin;
        this.addSync(new SyncAuth(plugin));
        this.addSync(new SyncData(plugin));
        this.addSync(new SyncInit(plugin));
        this.addSync(new SyncReInit(plugin));
    }

    public Set<ISync> getSyncs() {
        return this.syncs;
    }

    public void addSync(ISync sync) {
        if (this.syncs.add(sync))
            this.listeners.put(sync, this.plugin.getRedisHandler().listen(sync::perform, sync.mainChannel()));
    }

    public void removeSync(final ISync sync) {
        if (this.syncs.remove(sync))
            this.plugin.getRedisHandler().forget(this.listeners.remove(sync));
    }

    /**
     * Drops every handler owned by the given plugin, forgetting each subscription inside the
     * removeIf callback so that the set and the map stay aligned.
     */
    public void removePlugin(final Plugin plugin) {
        this.syncs.removeIf(sync -> {
            if (!sync.plugin().equals(plugin)) return false;
            this.plugin.getRedisHandler().forget(this.listeners.remove(sync));
            return true;
        });
    }
}
