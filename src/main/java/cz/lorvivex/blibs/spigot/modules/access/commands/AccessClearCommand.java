/*
 * Handles "/access clear": empties this server's whitelist and stores the empty list.
 */
package cz.lorvivex.blibs.spigot.modules.access.commands;

import cz.lorvivex.blibs.spigot.BLibsModules;
import cz.lorvivex.blibs.spigot.commands.ICommand;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

public class AccessClearCommand implements ICommand {
    @Override
    public String getLabel() {
        return "clear";
    }

    @Override
    public String getUsage() {
        return "/access clear";
    }

    @Override
    public String getPermission() {
        return "bcore.command.access.clear";
    }

    @Override
    public int getMinArgs() {
        // Only the label, so any extra word is outside the limits.
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 1;
    }

    @Override
    public String[] aliases() {
        return new String[0];
    }

    @Override
    public void perform(CommandSender sender, String[] args, Object... stuff) {
        BLibsModules module = (BLibsModules) stuff[0];

        module.getAccessManager().clearWhitelistedUsers();
        // Clearing only touches memory; without this save the stored column keeps the old names
        // and the next load brings them back.
        module.getAccessManager().saveWhitelistedUsers();

        sender.sendMessage(module.getModules().getStringCC("Access.Cleared"));
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args, Object... stuff) {
        return new ArrayList<>();
    }
}
