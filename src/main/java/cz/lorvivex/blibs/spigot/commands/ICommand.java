/*
 * Deprecated command contract giving a label, usage, permission, argument-count bounds and
 * aliases, with execution and completion that take untyped options.
 */
package cz.lorvivex.blibs.spigot.commands;

import java.util.List;

import org.bukkit.command.CommandSender;

@Deprecated
public interface ICommand {
    String getLabel();
    String getUsage();
    String getPermission();
    int getMinArgs();
    int getMaxArgs();
    String[] aliases();
    void perform(CommandSender sender, String[] args, Object... options);
    List<String> tabComplete(CommandSender sender, String[] args, Object... options);
}
