/*
 * Handles "/access status": reports the server name and whether the whitelist and maintenance are
 * on.
 */
package cz.lorvivex.blibs.spigot.modules.access.commands;

import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.spigot.BLibsModules;
import cz.lorvivex.blibs.spigot.commands.ICommand;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

public class AccessStatusCommand implements ICommand {
    @Override
    public String getLabel() {
        return "status";
    }

    @Override
    public String getUsage() {
        return "/access status";
    }

    @Override
    public String getPermission() {
        return "bcore.command.access.status";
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

        // Access.Status lines are coloured, joined with newlines, then filled with the server
        // name, the whitelist state and the maintenance state; the outer cc runs after filling so
        // the &a and &c codes in ON/OFF are translated too.
        sender.sendMessage(StringUtils.cc(StringUtils.parseArgs(
                StringUtils.join(StringUtils.ccl(module.getModules().getStringList("Access.Status")), "\n"),
                module.getAccessManager().getServerName(),
                module.getAccessManager().isUnderWhitelist() ? "&aON" : "&cOFF",
                module.getAccessManager().isUnderMaintenance() ? "&aON" : "&cOFF"
        )));
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args, Object... stuff) {
        return new ArrayList<>();
    }
}
