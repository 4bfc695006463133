/*
 * Registers a placeholder expansion under the identifier libs that forwards each request to the
 * sub-placeholders held by PlaceholderManager. Its version comes from the plugin description, and
 * a request without a player gets a fixed text instead of being forwarded.
 */
package cz.lorvivex.blibs.spigot.placeholders;

import cz.lorvivex.blibs.spigot.BLibs;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PlaceholderLibs extends PlaceholderExpansion {
    private final String ver;
    private final PlaceholderManager manager;

    public PlaceholderLibs(BLibs plugin, PlaceholderManager manager) {
        this.ver = plugin.getDescription().getVersion();
        this.manager = manager;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "libs";
    }

    @Override
    public @NotNull String getAuthor() {
        return "plugin-author";
    }

    @Override
    public @NotNull String getVersion() {
        return ver;
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, @NotNull String s) {
        if(player == null){
            return "Nacitani..";
        }

        // For onlinetime_x_total, ex[0] is onlinetime; the first label equal to it, ignoring case,
        // receives the whole array, and no match gives null.
        String[] ex = s.split("_");
        for (IPlaceholder p : manager.getPlaceholders()) {
            if (p.getLabel() == null)
                continue;

            if (!p.getLabel().equalsIgnoreCase(ex[0]))
                continue;

            return p.parse(player, ex);
        }
        return null;
    }
}
