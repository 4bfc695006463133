package cz.lorvivex.blibs.spigot.placeholders;

import org.bukkit.entity.Player;

/**
 * Sub-placeholder served under the "libs" expansion. Parse receives the whole identifier split on
 * underscores, label included.
 */
public interface IPlaceholder {
    /**
     * Label matched against the first segment of the placeholder identifier
     * @return String
     */
    String getLabel();

    /**
     * Handle placeholder parsing
     * @param player player to parse
     * @param strings placeholder data
     * @return String
     */
    String parse(Player player, String[] strings);
}
