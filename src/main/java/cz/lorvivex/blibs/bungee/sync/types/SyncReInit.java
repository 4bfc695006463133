/*
 * Handler registered on the "BasicCore" channel alongside SyncInit under the Bungee plugin. Its
 * perform takes no action, so it only holds a subscription on that channel.
 */
package cz.lorvivex.blibs.bungee.sync.types;

import com.google.gson.JsonObject;

import cz.lorvivex.blibs.bungee.Bungee;
import cz.lorvivex.blibs.bungee.sync.ISync;

import net.md_5.bungee.api.plugin.Plugin;

import org.jetbrains.annotations.NotNull;

public class SyncReInit implements ISync {

    private final Bungee plugin;

    public SyncReInit(final Bungee plugin) {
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
    }
}
