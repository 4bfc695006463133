/*
 * Handles "/access list": sends the whitelisted names, or the Access.ListNone message when the
 * list is empty.
 */
package cz.lorvivex.blibs.spigot.modules.access.commands;

import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.spigot.BLibsModules;
import cz.lorvivex.blibs.spigot.commands.ICommand;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

public class AccessListCommand implements ICommand {
    @Override
    public String getLabel() {
        return "list";
    }

    @Override
    public String getUsage() {
        return "/access list";
    }

    @Override
    public String getPermission() {
        return "bcore.command.access.list";
    }

    @Override
    public int getMinArgs() {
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

        // Reads the live list held by AccessManager, so it shows names added since the last load.
        if (module.getAccessManager().getWhitelistedUsers().size() == 0) {
            sender.sendMessage(module.getModules().getStringCC("Access.ListNone"));
        } else {
            String message = module.getModules().getStringCC("Access.List");
            // The list's text form, e.g. "[alice, bob]", passes through stripBrackets and fills
            // the template's placeholder.
            message = StringUtils.parseArgs(message, StringUtils.stripBrackets(module.getAccessManager().getWhitelistedUsers().toString()));
            // Split on newlines so a multi-line template reaches the sender as separate chat
            // lines.
            for (String line : message.split("\n")) {
                sender.sendMessage(line);
            }
        }
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args, Object... stuff) {
        return new ArrayList<>();
    }
}
