/*
 * Handles "/access add <player>". args[0] is the subcommand label and args[1] the name, and
 * stuff[0] carries the BLibsModules that gives access to AccessManager and to the configured
 * messages. A name already listed only gets the Access.Already message.
 */
package cz.lorvivex.blibs.spigot.modules.access.commands;

import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.spigot.BLibsModules;
import cz.lorvivex.blibs.spigot.commands.ICommand;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AccessAddCommand implements ICommand {
    @Override
    public String getLabel() {
        return "add";
    }

    @Override
    public String getUsage() {
        return "/access add <player>";
    }

    @Override
    public String getPermission() {
        return "bcore.command.access.add";
    }

    @Override
    public int getMinArgs() {
        // Both limits are 2 because the label itself counts as the first argument.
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

        // Lower-cased because stored names are lower-case and isWhitelisted matches exactly.
        if (module.getAccessManager().isWhitelisted(args[1].toLowerCase())) {
            sender.sendMessage(StringUtils.parseArgs(module.getModules().getStringCC("Access.Already"), args[1]));
            return;
        }

        // addUserToWhitelist lower-cases the name and stores it; the reply still shows the name as
        // it was typed.
        module.getAccessManager().addUserToWhitelist(args[1]);
        module.getAccessManager().saveWhitelistedUsers();

        sender.sendMessage(StringUtils.parseArgs(module.getModules().getStringCC("Access.Add"), args[1]));
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args, Object... stuff) {
        BLibsModules module = (BLibsModules) stuff[0];

        // Suggests online players not already listed (checked by their name as given), narrowed by
        // copyMatches against the partial second argument.
        if (args.length == 2) {
            List<String> players = new ArrayList<>();
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (module.getAccessManager().isWhitelisted(player.getName())) {
                    continue;
                }
                players.add(player.getName());
            }
            return StringUtils.copyMatches(args[1], players);
        }
        return new ArrayList<>();
    }
}
