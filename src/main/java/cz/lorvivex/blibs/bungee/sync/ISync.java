/*
 * Handler for JSON messages on one channel, tied to the plugin that owns it so it can be removed
 * along with that plugin.
 */
package cz.lorvivex.blibs.bungee.sync;

import com.google.gson.JsonObject;

import net.md_5.bungee.api.plugin.Plugin;

import org.jetbrains.annotations.NotNull;

public interface ISync {

    @NotNull
    Plugin plugin();

    @NotNull
    String mainChannel();

    void perform(final JsonObject jObject);
}
