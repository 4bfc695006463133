/*
 * General Bukkit helpers. They check permissions and tell a denied sender, resolve PlaceholderAPI
 * only when that plugin is enabled, list online player names, and play a sound described by one
 * config string.
 */
package cz.lorvivex.blibs.spigot.utils;

import cz.lorvivex.blibs.shared.dataholder.Config;
import cz.lorvivex.blibs.shared.utils.NumberUtils;

import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class Utils {
    public static boolean checkPerm(CommandSender sender, String permission) {
        if (sender.hasPermission(permission)) {
            return true;
        } else {
            // The denied sender already gets the NO_PERM message, so callers only need to stop on
            // false.
            sender.sendMessage(Messages.NO_PERM.parse());
            return false;
        }
    }

    public static String parsePlaceholders(Player player, String string) {
        // Checking the plugin first lets strings pass through unchanged on servers without
        // PlaceholderAPI.
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI"))
            return PlaceholderAPI.setPlaceholders(player, string);

        return string;
    }

    public static List<String> getPlayerNames() {
        return Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
    }

    public static void playSound(Player player, String path, Config config) {
        playSound(player, path, config, '-');
    }

    public static void playSound(Player player, String path, Config config, char split) {
        // Splits on the separator as literal text, so '.' or '|' work too. With '-',
        // "entity_player_levelup-1-2" gives the name ENTITY_PLAYER_LEVELUP, volume from "1" and
        // pitch from "2".
        String[] sound = config.getString(path)
                .split(Pattern.quote(String.valueOf(split)));
        // Sound.valueOf throws IllegalArgumentException unless the uppercased name matches a
        // constant exactly, and a value with fewer than three parts fails on the array index.
        player.playSound(player.getLocation(),
                Sound.valueOf(sound[0].toUpperCase()),
                NumberUtils.getFloat(sound[1]),
                NumberUtils.getFloat(sound[2]));
    }

    //This is a utility class and can't be instantiated
    private Utils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
