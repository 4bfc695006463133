// Stand-in for the PlaceholderAPI plug-in's API: a set of placeholders %<identifier>_<params>%
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    // Whether the expansion stays registered across reloads of PlaceholderAPI.
    public boolean persist() {
        return false;
    }

    // Null leaves the placeholder as written.
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    public boolean register() {
        return PlaceholderAPI.EXPANSIONS.putIfAbsent(getIdentifier().toLowerCase(), this) == null;
    }

    public void unregister() {
        PlaceholderAPI.EXPANSIONS.remove(getIdentifier().toLowerCase(), this);
    }
}
