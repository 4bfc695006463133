// Stand-in for the Paper API: org.bukkit.command.TabExecutor
package org.bukkit.command;

public interface TabExecutor extends CommandExecutor, TabCompleter {
}
