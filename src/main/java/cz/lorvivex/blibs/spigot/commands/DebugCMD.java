/*
 * Serves /blibs (alias libs). At construction it scans the class path for Debug implementations in
 * the debug package, creates each through its no-arg constructor, and keeps them along with their
 * labels for dispatch and tab completion. "/blibs debug <label>" runs the matching debug and
 * "/blibs debug" lists all labels. "/blibs gui" runs a debug labelled gui, and any other input
 * prints the plugin's metadata.
 */
package cz.lorvivex.blibs.spigot.commands;

import com.google.common.reflect.ClassPath;

import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.commands.debug.Debug;
import cz.lorvivex.blibs.spigot.utils.Messages;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Zajistuje chod debug commandu:
 * <p>
 *     /blibs debug <parametr>
 * </p>
 * Pro vytvoreni noveho debugu staci jen implementovat {@link Debug}
 */
public class DebugCMD implements MainCommand {

    private final BLibs plugin;
    private final List<Debug> cmds = new ArrayList<>();
    private final List<String> tab = new ArrayList<>();
    /**
     * Holds the debug labels joined by "/", for example "items/gui", which is shown when no type
     * is given.
     */
    private final String names;

    public DebugCMD(BLibs plugin) {
        this.plugin = plugin;
        StringBuilder builder = new StringBuilder();
        try {
            // Only classes whose package equals the debug package exactly (ignoring case) are
            // taken, so subpackages are excluded. Each non-interface Debug must have a no-arg
            // constructor, otherwise the constructor throws a RuntimeException.
            ClassPath.from(this.getClass().getClassLoader()).getAllClasses().stream()
                    // Vsechny clazzy ze spravneho packagu
                    .filter(clazz -> clazz.getPackageName().equalsIgnoreCase("cz.lorvivex.blibs.spigot.commands.debug"))
                    // Nacti is spravneho classloaderu
                    .map(ClassPath.ClassInfo::load)
                    // Zjisti, jestli je child debugu
                    .filter(c -> Debug.class.isAssignableFrom(c) && !c.isInterface())
                    // Vytvor vsechny
                    .map(clazz -> {
                        try {
                            return (Debug) clazz.getDeclaredConstructor().newInstance();
                        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                            throw new RuntimeException(e);
                        }
                    })
                    // Ulozi do pole
                    .peek(cmds::add)
                    .map(Debug::getLabel)
                    .peek(tab::add)

                    .forEach(name -> builder.append(name).append("/"));
        }catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Drops the trailing separator: "a/b/" becomes "a/b".
        builder.deleteCharAt(builder.length()-1);
        names = builder.toString();
    }

    @Override
    public String getLabel() {
        return "blibs";
    }

    @Override
    public String getUsage() {
        return "";
    }

    @Override
    public String getPermission() {
        return "blibs.debug";
    }

    @Override
    public String[] aliases() {
        return new String[] {"libs"};
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull org.bukkit.command.Command command, @NotNull String s, @NotNull String[] args) {
        if(args.length > 0) {
            // /blibs gui
            if(args[0].equalsIgnoreCase("gui")) {
                // Looks for a debug whose own label is "gui" and passes it the full argument
                // array.
                cmds.stream().filter(debug -> args[0].equalsIgnoreCase(debug.getLabel())).findFirst().ifPresent(debug -> perform(sender, debug, args));
                return true;
            }

            // /blibs debug <type>
            if (args[0].equalsIgnoreCase("debug") && sender.hasPermission("blibs.debug")) {
                if (args.length > 1) {
                    // Vyhledej vhodny debug a spust
                    if (cmds.stream().filter(debug -> args[1].equalsIgnoreCase(debug.getLabel()))
                            .anyMatch(debug -> perform(sender, debug, args))) {
                        return true;
                    }
                    sender.sendMessage(Messages.DEBUG.parsePrefixed(args[1].toUpperCase()));
                    return true;
                } else {
                    // /blibs debug
                    sender.sendMessage(Messages.DEUBG_TYPES.parsePrefixed(names));
                    return true;
                }
            }
        }

        // /blibs <nezname argumenty>
        PluginMeta meta = plugin.getPluginMeta();
        sender.sendMessage(Messages.DEBUG_INFO.parseListPrefixed(
                meta.getName(), meta.getDescription(), meta.getAuthors().stream().reduce("", (a, b) -> a+b+", "), meta.getVersion()
        ));
        return true;
    }

    /**
     * Console-capable debugs run for any sender; the others need a Player. Returns true only after
     * sending the player-only message, and false after running the debug.
     */
    private boolean perform(CommandSender sender, Debug debug, String[] args) {
        if (debug.console()) {
            debug.perform(sender, args, plugin);
        } else {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(Messages.PLAYER_ONLY.parse());
                return true;
            }
            debug.perform(player, args, plugin);
        }
        return false;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull org.bukkit.command.Command command, @NotNull String s, @NotNull String[] args) {
        // The first argument always suggests "debug" and "gui", whatever has been typed so far.
        if(args.length == 1) {
            return Arrays.asList("debug", "gui");
        }

        if(args.length == 2 && args[0].equalsIgnoreCase("debug")) {
            return StringUtils.copyMatches(args[1], tab);
        }
        return Collections.emptyList();
    }
}
