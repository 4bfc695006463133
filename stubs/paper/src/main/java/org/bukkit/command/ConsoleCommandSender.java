// Stand-in for the Paper API: org.bukkit.command.ConsoleCommandSender
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
