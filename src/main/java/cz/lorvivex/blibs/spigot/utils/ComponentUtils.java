/*
 * Static helpers for Adventure components and MiniMessage strings. They cover literal replacement
 * inside components, either positional {i} or map-keyed, and PlaceholderAPI resolution of plain
 * strings or of components via a MiniMessage round trip. They also parse MiniMessage strings after
 * arguments are filled in.
 */
package cz.lorvivex.blibs.spigot.utils;

import cz.lorvivex.blibs.shared.utils.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextReplacementConfig;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.Player;

public final class ComponentUtils {

    /**
     * One shared MiniMessage instance is used for both serializing and deserializing.
     */
    private static final MiniMessage mm = MiniMessage.miniMessage();
    public static List<Component> parseArgs(List<Component> lore, String... args) {
        // Replaces elements in place, so the caller's list is changed and must be mutable, and
        // that same list is returned.
        lore.replaceAll(component -> parseArgs(component, args));
        return lore;
    }

    public static Component parseArgs(Component component, String... args) {
        // Replace each "{i}" placeholder with the matching argument
        for (int i = 0; i < args.length; i++) {
            // Replacements run in index order, so with args "x{1}" and "y", {0} first becomes x{1}
            // and that {1} is then replaced by y.
            String placeholder = "{" + i + "}";
            String replacement = args[i];

            TextReplacementConfig textReplacementConfig = TextReplacementConfig.builder()
                    .matchLiteral(placeholder)
                    .replacement(replacement)
                    .build();

            component = component.replaceText(textReplacementConfig);
        }

        return component;
    }

    public static Component parseArgs(Component component, Map<String, String> map) {
        // Keys are matched as literal text, not regex, in the map's own iteration order, so
        // overlapping keys can give order-dependent output.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            TextReplacementConfig textReplacementConfig = TextReplacementConfig.builder()
                    .matchLiteral(entry.getKey())
                    .replacement(entry.getValue())
                    .build();

            component = component.replaceText(textReplacementConfig);
        }

        return component;
    }

    /**
     * Resolves PlaceholderAPI placeholders only; MiniMessage tags stay in the strings. Through
     * Utils.parsePlaceholders, so the strings stay as they are when PlaceholderAPI is not enabled.
     */
    public static List<String> parsePAPIMini(List<String> lore, Player player) {
        return lore.stream()
                .map(s -> Utils.parsePlaceholders(player, s))
                .collect(Collectors.toList());
    }

    public static List<Component> parsePAPI(List<Component> component, Player player) {
        // Each component is serialized to MiniMessage text, PlaceholderAPI fills its placeholders,
        // and the text is parsed back, so tags inside placeholder values are parsed too. Unlike
        // parsePAPIMini, this calls PlaceholderAPI without checking that the plugin is enabled.
        return component.stream()
                .map(c -> PlaceholderAPI.setPlaceholders(player, mm.serialize(c)))
                .map(mm::deserialize)
                .collect(Collectors.toList());
    }

    public static Component parseArgs(String minimessage, String... args) {
        // Arguments are applied to the raw text by StringUtils.parseArgs before MiniMessage
        // parsing, so argument text is parsed as MiniMessage as well.
        minimessage = StringUtils.parseArgs(minimessage, args);
        return mm.deserialize(minimessage);
    }

    public static List<Component> parseArgsMini(List<String> lore, String... args) {
        return lore.stream().map(s -> parseArgs(s, args)).collect(Collectors.toList());
    }

    /**
     * Should not ever be triggered
     */
    private ComponentUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
