/*
 * Keeps the list of CCommand objects registered through this handler. Each add registers the
 * command with the server before storing it, and each remove unregisters it before dropping it.
 * The MainCommand and deprecated LCommand overloads pass the same object as executor and tab
 * completer, and take the label, permission and aliases from it.
 */
package cz.lorvivex.blibs.spigot.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.command.CommandExecutor;
import org.bukkit.plugin.Plugin;

public class CommandHandler {


    private final List<CCommand> commands = new ArrayList<>();

    public void addCommand(Plugin plugin, CommandExecutor executor, String permission, String name, String... aliases) {
        addCommand(new CCommand(plugin, executor, permission, name, aliases));
    }

    @Deprecated
    public void addCommand(Plugin plugin, LCommand executor) {
        addCommand(plugin, executor, executor.aliases());
    }

    public void addCommand(Plugin plugin, MainCommand executor) {
        addCommand(plugin, executor, executor.aliases());
    }

    @Deprecated
    public void addCommand(Plugin plugin, LCommand executor, String... aliases) {
        addCommand(new CCommand(plugin, executor, executor, executor.getPermission(), executor.getLabel(), aliases));
    }

    public void addCommand(Plugin plugin, MainCommand executor, String... aliases) {
        addCommand(new CCommand(plugin, executor, executor, executor.getPermission(), executor.getLabel(), aliases));
    }

    public void addCommand(CCommand command) {
        command.register();
        commands.add(command);
    }

    public CCommand getCommand(String name) {
        // The lookup ignores case and returns the first match, or null if nothing matches.
        return commands.stream().filter(command -> command.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public void removeCommand(String name) {
        removeCommand(getCommand(name));
    }

    public void removeCommand(CCommand command) {
        command.unregister();
        commands.remove(command);
    }

    public void removeCommands(Plugin plugin) {
        // Works on a copy because removeCommand alters the list; plugins are compared by identity.
        new ArrayList<>(commands).stream().filter(command -> command.getPlugin() == plugin).forEach(this::removeCommand);
    }

    public void removeCommands() {
        new ArrayList<>(commands).forEach(this::removeCommand);
    }

    public Collection<CCommand> getCommands() {
        // Returns the live list, not a copy.
        return commands;
    }

}
