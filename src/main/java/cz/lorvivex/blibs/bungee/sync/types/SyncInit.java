/*
 * Answers any message on the "BasicCore" channel, whatever its content, by publishing this proxy's
 * name and start-up time on "reinit" through the network manager.
 */
package cz.lorvivex.blibs.bungee.sync.types;

import com.google.gson.JsonObject;

import cz.lorvivex.blibs.bungee.Bungee;
import cz.lorvivex.blibs.bungee.sync.ISync;

import net.md_5.bungee.api.plugin.Plugin;

import org.jetbrains.annotations.NotNull;

public class SyncInit implements ISync {

    private final Bungee plugin;

    public SyncInit(final Bungee plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull Plugin plugin() {
        return this.plugin;
    }

    @Override
    public @NotNull String mainChannel() {
        return "BasicCore";
    }

    @Override
    public void perform(final JsonObject jObject) {
        final String name = this.plugin.getNetworkManager().getProxyName();
        final JsonObject json = new JsonObject();
        // The reply has one property keyed by the proxy name, with the start-up time as a string;
        // a proxy named p1 that started at 1700 gives {"p1": "1700"}.
        json.addProperty(name, String.valueOf(this.plugin.getNetworkManager().getProxyStartUpTime(name)));
        this.plugin.getNetworkManager().sendRedisMessage("reinit", json);
    }
}
