/*
 * Debug subcommand contract: a label to match, an action to run, and a console flag defaulting to
 * false.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import cz.lorvivex.blibs.spigot.BLibs;

import org.bukkit.command.CommandSender;

public interface Debug {

    default boolean console() {
        return false;
    }

    String getLabel();

    void perform(CommandSender sender, String[] args, BLibs plugin);

}
