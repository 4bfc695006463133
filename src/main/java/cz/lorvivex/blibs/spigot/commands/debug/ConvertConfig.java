/*
 * Rewrites a YAML file from legacy &-colour codes to MiniMessage tags. The file is
 * convert/<args[2]>.yml, so args needs at least three entries. Every key at any depth is visited:
 * plain strings and the string elements of lists are parsed as & legacy text and reserialized,
 * other values are left alone, and the file is saved at the end.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import cz.lorvivex.blibs.shared.dataholder.Config;
import cz.lorvivex.blibs.spigot.BLibs;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;

public class ConvertConfig implements Debug {

    @Override
    public boolean console() {
        return true;
    }

    @Override
    public String getLabel() {
        return "convert";
    }

    @Override
    public void perform(CommandSender sender, String[] args, BLibs plugin) {
        System.out.println(Arrays.toString(args));
        Config config = Config.loadFromFile(plugin, "convert/"+args[2]+".yml");
        // getKeys(true) also returns section keys; their values are neither String nor List, so
        // they are skipped.
        for (String key : config.getKeys(true)) {
            Object value = config.get(key);
            if (value instanceof String s) {
                // For example, "&aHello" parses to green text and is written back as
                // "<green>Hello".
                TextComponent component = LegacyComponentSerializer.legacy('&').deserialize(s);
                config.set(key, MiniMessage.miniMessage().serialize(component));
            } else if (value instanceof List<?> list) {
                // Only string elements are rewritten; numbers, sections and other elements stay as
                // they are.
                config.set(key, list.stream()
                        .map(o -> o instanceof String line ? MiniMessage.miniMessage().serialize(LegacyComponentSerializer.legacy('&').deserialize(line)) : o)
                        .collect(Collectors.toList()));
            }
        }
        config.saveYaml();
    }
}
