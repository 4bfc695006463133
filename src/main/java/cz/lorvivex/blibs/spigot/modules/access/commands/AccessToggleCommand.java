/*
 * Handles "/access toggle <wl|maint> [on|off]". With only the target it flips the current state;
 * with on or off it sets that state. Either path calls AccessManager, which also turns the other
 * mode off when enabling one.
 */
package cz.lorvivex.blibs.spigot.modules.access.commands;

import com.google.common.collect.Lists;

import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.spigot.BLibsModules;
import cz.lorvivex.blibs.spigot.commands.ICommand;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

public class AccessToggleCommand implements ICommand {
    @Override
    public String getLabel() {
        return "toggle";
    }

    @Override
    public String getUsage() {
        return "/access toggle <maint/wl> <on/off>";
    }

    @Override
    public String getPermission() {
        return "bcore.command.access.toggle";
    }

    @Override
    public int getMinArgs() {
        return 2;
    }

    @Override
    public int getMaxArgs() {
        // Min 2 and max 3 make the on/off word optional.
        return 3;
    }

    @Override
    public String[] aliases() {
        return new String[0];
    }

    @Override
    public void perform(CommandSender sender, String[] args, Object... stuff) {
        BLibsModules module = (BLibsModules) stuff[0];

        switch (args[1].toLowerCase()) {
            // An unknown target does nothing and sends no message.
            default -> {}

            case "whitelist", "white", "wl" -> {
                // Defaults to the opposite of the current state: with the whitelist on, status is
                // "false" and the command turns it off.
                String status = String.valueOf(!module.getAccessManager().isUnderWhitelist());
                // A third word other than on or off is ignored and the flip stands.
                if (args.length == 3) {
                    if (args[2].equalsIgnoreCase("on")) {
                        status = "true";
                    } else if (args[2].equalsIgnoreCase("off")) {
                        status = "false";
                    }
                }

                // status can only be "true" or "false" here, so exactly one branch runs.
                switch (status) {
                    case "true" -> {
                        // Enabling the whitelist also clears maintenance inside toggleWhitelist.
                        module.getAccessManager().toggleWhitelist(true);
                        sender.sendMessage(module.getModules().getStringCC("Access.Whitelist.Enabled"));
                    }
                    case "false" -> {
                        module.getAccessManager().toggleWhitelist(false);
                        sender.sendMessage(module.getModules().getStringCC("Access.Whitelist.Disabled"));
                    }
                }
            }

            case "maintenance", "maint", "main" -> {
                // Same flip rule as the whitelist branch, applied to maintenance.
                String status = String.valueOf(!module.getAccessManager().isUnderMaintenance());
                if (args.length == 3) {
                    if (args[2].equalsIgnoreCase("on")) {
                        status = "true";
                    } else if (args[2].equalsIgnoreCase("off")) {
                        status = "false";
                    }
                }

                switch (status) {
                    case "true" -> {
                        // Enabling maintenance also clears the whitelist inside toggleMaintenance.
                        module.getAccessManager().toggleMaintenance(true);
                        sender.sendMessage(module.getModules().getStringCC("Access.Maintenance.Enabled"));
                    }
                    case "false" -> {
                        module.getAccessManager().toggleMaintenance(false);
                        sender.sendMessage(module.getModules().getStringCC("Access.Maintenance.Disabled"));
                    }
                }
            }
        }
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args, Object... stuff) {
        // Offers the short targets for the second argument and on/off for the third; any other
        // position gets nothing.
        return switch (args.length) {
            default -> new ArrayList<>();
            case 2 -> StringUtils.copyMatches(args[1], Lists.newArrayList("wl", "main"));
            case 3 -> StringUtils.copyMatches(args[2], Lists.newArrayList("on", "off"));
        };
    }
}
