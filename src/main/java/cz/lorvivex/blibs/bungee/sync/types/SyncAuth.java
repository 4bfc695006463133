/*
 * Handler bound to the "data" channel under the Bungee plugin. Its perform takes no action on the
 * messages it receives, so it only holds a subscription on that channel.
 */
package cz.lorvivex.blibs.bungee.sync.types;

import com.google.gson.JsonObject;

import cz.lorvivex.blibs.bungee.Bungee;
import cz.lorvivex.blibs.bungee.sync.ISync;

import net.md_5.bungee.api.plugin.Plugin;

import org.jetbrains.annotations.NotNull;

public class SyncAuth implements ISync {

    private final Bungee plugin;

    public SyncAuth(final Bungee plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull Plugin plugin() {
        return this.plugin;
    }

    @Override
    public @NotNull String mainChannel() {
        return "data";
    }

    @Override
    public void perform(final JsonObject jObject) {
    }
}
