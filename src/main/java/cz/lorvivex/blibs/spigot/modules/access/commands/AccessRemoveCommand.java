/*
 * Handles "/access remove <player>". The name is checked against the lower-cased stored list; a
 * missing name only gets Access.NotFound, otherwise it is removed and the list saved.
 */
package cz.lorvivex.blibs.spigot.modules.access.commands;

import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.spigot.BLibsModules;
import cz.lorvivex.blibs.spigot.commands.ICommand;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

public class AccessRemoveCommand implements ICommand {
    @Override
    public String getLabel() {
        return "remove";
    }

    @Override
    public String getUsage() {
        return "/access remove <player>";
    }

    @Override
    public String getPermission() {
        return "bcore.command.access.remove";
    }

    @Override
    public int getMinArgs() {
        return 2;
    }

    @Override
    public int getMaxArgs() {
        return 2;
    }

    @Override
    public String[] aliases() {
        return new String[0];
    }

    @Override
    public void perform(CommandSender sender, String[] args, Object... stuff) {
        BLibsModules module = (BLibsModules) stuff[0];

        // Lower-cased because stored names are lower-case and contains matches exactly.
        if (!module.getAccessManager().getWhitelistedUsers().contains(args[1].toLowerCase())) {
            sender.sendMessage(StringUtils.parseArgs(module.getModules().getStringCC("Access.NotFound"), args[1]));
            return;
        }

        // removeUserFromWhitelist lower-cases the name again and writes the list to the database.
        module.getAccessManager().removeUserFromWhitelist(args[1]);
        module.getAccessManager().saveWhitelistedUsers();

        sender.sendMessage(StringUtils.parseArgs(module.getModules().getStringCC("Access.Remove"), args[1]));
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args, Object... stuff) {
        if (args.length == 2) {
            // Suggestions come straight from the live whitelist, so only listed names are offered.
            return StringUtils.copyMatches(args[1], ((BLibsModules) stuff[0]).getAccessManager().getWhitelistedUsers());
        } else {
            return new ArrayList<>();
        }
    }
}
