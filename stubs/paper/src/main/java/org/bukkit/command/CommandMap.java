// Stand-in for the Paper API: org.bukkit.command.CommandMap
package org.bukkit.command;

public interface CommandMap {
    boolean dispatch(CommandSender sender, String commandLine);

    Command getCommand(String name);
}
