/*
 * Contract for a subcommand whose perform and tabComplete receive the owning plugin typed as
 * PLUGIN, with usage, permission and argument-count bounds, and no aliases unless overridden.
 */
package cz.lorvivex.blibs.spigot.commands;

import java.util.List;

import org.bukkit.command.CommandSender;

public interface SubCommand<PLUGIN> {
    String getLabel();
    String getUsage();
    String getPermission();
    int getMinArgs();
    int getMaxArgs();
    default String[] aliases() {
        return new String[0];
    }
    void perform(CommandSender sender, String[] args, PLUGIN plugin, Object... options);
    List<String> tabComplete(CommandSender sender, String[] args, PLUGIN plugin, Object... options);
}
