/*
 * Deprecated Bukkit TabExecutor that also supplies the label, usage, permission and aliases
 * CommandHandler reads to register it.
 */
package cz.lorvivex.blibs.spigot.commands;

import org.bukkit.command.TabExecutor;

@Deprecated
public interface LCommand extends TabExecutor {
    String getLabel();

    String getUsage();

    String getPermission();

    String[] aliases();
}
