/*
 * Applies player load and unload messages from the "data" channel to the player manager, keyed by
 * the player name.
 */
package cz.lorvivex.blibs.bungee.sync.types;

import com.google.gson.JsonObject;

import cz.lorvivex.blibs.bungee.Bungee;
import cz.lorvivex.blibs.bungee.sync.ISync;

import net.md_5.bungee.api.plugin.Plugin;

import org.jetbrains.annotations.NotNull;

public class SyncData implements ISync {

    private final Bungee plugin;

    public SyncData(final Bungee plugin) {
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
        // Both "type" and "name" must be present as primitives; Gson's get returns null for a
        // missing member, so the chained call throws.
        final String type = jObject.get("type").getAsJsonPrimitive().getAsString();
        final String player = jObject.get("name").getAsJsonPrimitive().getAsString();
        // Types other than "load" and "unload" fall through and are ignored.
        switch (type) {
            case "load" -> this.plugin.getPlayerManager().loadPlayer(player);
            case "unload" -> this.plugin.getPlayerManager().removePlayer(player);
        }
    }
}
