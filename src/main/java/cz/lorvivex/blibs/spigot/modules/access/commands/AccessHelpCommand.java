/*
 * Handles "/access help" by sending the configured usage text; it takes no further arguments and
 * offers no completions.
 */
package cz.lorvivex.blibs.spigot.modules.access.commands;

import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.spigot.BLibsModules;
import cz.lorvivex.blibs.spigot.commands.ICommand;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

public class AccessHelpCommand implements ICommand {
    @Override
    public String getLabel() {
        return "help";
    }

    @Override
    public String getUsage() {
        return "/access help";
    }

    @Override
    public String getPermission() {
        return "bcore.command.access.help";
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
        // Each Access.Usage line goes through ccl, and the lines are joined with newlines into a
        // single message.
        sender.sendMessage(StringUtils.join(StringUtils.ccl(((BLibsModules) stuff[0]).getModules().getStringList("Access.Usage")), "\n"));
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args, Object... stuff) {
        return new ArrayList<>();
    }
}
