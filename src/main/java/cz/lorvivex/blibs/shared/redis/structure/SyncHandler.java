/*
 * Callback that receives a payload of type D, never null, together with a server id string.
 */
package cz.lorvivex.blibs.shared.redis.structure;

import org.jetbrains.annotations.NotNull;

public interface SyncHandler<D> {

    void receive(String serverId, @NotNull D data);
}
