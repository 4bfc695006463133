/*
 * Bukkit TabExecutor supplying the label, usage and permission CommandHandler registers it under,
 * with no aliases unless one is overridden.
 */
package cz.lorvivex.blibs.spigot.commands;

import org.bukkit.command.TabExecutor;

public interface MainCommand extends TabExecutor {
    String getLabel();

    String getUsage();

    String getPermission();

    default String[] aliases() {
        return new String[0];
    }
}
