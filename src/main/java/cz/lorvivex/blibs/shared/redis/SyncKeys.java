/*
 * Names the sync types used across the network, each holding the type string that SyncManager.send
 * uses to reach handlers registered under it.
 */
package cz.lorvivex.blibs.shared.redis;

import cz.lorvivex.blibs.shared.redis.structure.SyncData;

public enum SyncKeys {
    PROXY_PLAYER_JOIN("networkPlayerJoin"),
    PROXY_PLAYER_QUIT("networkPlayerQuit");

    private final String id;

    SyncKeys(String id) {
        this.id = id;
    }

    public void send(SyncManager syncManager, SyncData data) {
        syncManager.send(id(), data);
    }

    public String id() {
        return id;
    }
}
