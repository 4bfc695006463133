/*
 * Builds a Bukkit PluginCommand at runtime and puts it straight into the server's command map.
 * Reflection reads the plugin manager's commandMap field and that map's knownCommands table, and
 * both must exist when the object is constructed. register writes the lowercased aliases and name
 * into the table before binding the command to the map; unregister removes table entries by
 * command name. CommandHandler creates these objects and calls register and unregister.
 */
package cz.lorvivex.blibs.spigot.commands;

import com.google.common.collect.Maps;

import cz.lorvivex.blibs.shared.utils.Ref;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandMap;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.Plugin;

public class CCommand {

    private final Plugin plugin;
    private final PluginCommand command;
    private final CommandExecutor executor;
    private final TabCompleter completer;
    private final String name;
    private final String permission;
    private final List<String> aliases;

    /**
     * These three fields are filled reflectively on construction, so creating a CCommand fails if
     * the plugin manager has no commandMap field or that map has no knownCommands.
     */
    private final Field commandMapField = Ref.field(Bukkit.getPluginManager().getClass(), "commandMap");
    private final CommandMap commandMap = (CommandMap) Ref.get(Bukkit.getPluginManager(), commandMapField);
    private final HashMap<String, Command> commands = (HashMap<String, Command>) Ref.get(Ref.get(Bukkit.getPluginManager(), commandMapField), "knownCommands");

    public CCommand(Plugin plugin, CommandExecutor executor, String permission, String name, String... aliases) {
        // The default completer returns null for every input, which Bukkit treats as default
        // player-name completion.
        this(plugin, executor, (sender, command, label, args) -> null, permission, name, aliases);
    }

    public CCommand(Plugin plugin, CommandExecutor executor, TabCompleter completer, String permission, String name, String... aliases) {
        this.plugin = plugin;
        // PluginCommand's (String, Plugin) constructor is not public, so it is invoked through
        // reflection.
        Constructor<?> constructor = Ref.constructor(PluginCommand.class, String.class, Plugin.class);
        this.command = (PluginCommand) Ref.newInstance(constructor, name, plugin);
        this.name = name;
        this.completer = completer;
        this.executor = executor;
        this.permission = permission;
        this.aliases = Arrays.asList(aliases);

        if(this.command == null) {
            throw new RuntimeException("Command is null");
        }

        if(permission != null) {
            this.command.setPermission(this.permission);
        }

        if(aliases.length != 0) {
            this.command.setAliases(this.aliases);
        }

        if(executor != null) {
            this.command.setExecutor(this.executor);
        }

        if(completer != null) {
            this.command.setTabCompleter(this.completer);
        }

    }

    public void register() {
        // With plugin "BLibs" and name "Blibs", the label becomes "blibs:blibs", while the table
        // keys are the bare lowercase aliases plus "blibs".
        String label = command.getName().toLowerCase().trim();
        String pluginName = command.getPlugin().getName().toLowerCase().trim();
        command.setLabel(pluginName + ":" + label);
        List<String> low = new ArrayList<>();
        for (String a : command.getAliases()) {
            low.add(a.toLowerCase().trim());
        }
        // The name is added as a key only if it is not already among the aliases, so it is not
        // written twice.
        if(!low.contains(label)) low.add(label);
        for (String s : low) {
            commands.put(s, command);
        }
        command.register(commandMap);
    }

    public void unregister() {
        // Iterates a copy so entries can be removed from the live table mid-loop; entries are
        // matched by command name, not by instance.
        for(Map.Entry<String, Command> e : Maps.newHashMap(commands).entrySet()) {
            if(e.getValue().getName().equals(getName())) {
                commands.remove(e.getKey());
            }
        }
    }

    public Collection<String> getAliases() {
        return aliases;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public PluginCommand getCommand() {
        return command;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public TabCompleter getCompleter() {
        return completer;
    }

    public String getName() {
        return name;
    }

    public String getPermission() {
        return permission;
    }
}
