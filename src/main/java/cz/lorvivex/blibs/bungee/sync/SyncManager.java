package cz.lorvivex.blibs.bungee.sync;

import cz.lorvivex.blibs.bungee.Bungee;
import cz.lorvivex.blibs.bungee.sync.types.SyncAuth;
import cz.lorvivex.blibs.bungee.sync.types.SyncData;
import cz.lorvivex.blibs.bungee.sync.types.SyncInit;
import cz.lorvivex.blibs.bungee.sync.types.SyncReInit;

import java.util.HashSet;
import java.util.Set;

import net.md_5.bungee.api.plugin.Plugin;

/**
 * Holds the registered handlers and subscribes each one to its channel as it is added.
 */
public class SyncManager {

    private final Bungee plugin;
    /**
     * The set drops duplicates by equals, but listen is still called on every addSync, even for a
     * handler already held.
     */
    private final Set<ISync> syncs = new HashSet<>();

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
        this.syncs.add(sync);
        this.plugin.getRedisHandler().listen(sync::perform, sync.mainChannel());
    }

    public void removeSync(final ISync sync) {
        this.syncs.remove(sync);
    }

    public void removePlugin(final Plugin plugin) {
        // Drops every handler whose owner equals the given plugin. If none match, the set is left
        // unchanged.
        this.syncs.removeIf(sync -> sync.plugin().equals(plugin));
    }
}
