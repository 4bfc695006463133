/*
 * Dispatches /access by matching args[0] against each sub-command's label, ignoring case, or
 * against its aliases, then checks permission and the argument count before perform runs. Tab
 * completion uses the same lookup: the first argument lists the labels the sender may use, and
 * later arguments are passed to that sub-command. onCommand returns true on every path, so Bukkit
 * never prints its own usage line.
 */
package cz.lorvivex.blibs.spigot.modules.access;

import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.spigot.BLibsModules;
import cz.lorvivex.blibs.spigot.commands.ICommand;
import cz.lorvivex.blibs.spigot.commands.MainCommand;
import cz.lorvivex.blibs.spigot.modules.access.commands.AccessAddCommand;
import cz.lorvivex.blibs.spigot.modules.access.commands.AccessClearCommand;
import cz.lorvivex.blibs.spigot.modules.access.commands.AccessHelpCommand;
import cz.lorvivex.blibs.spigot.modules.access.commands.AccessListCommand;
import cz.lorvivex.blibs.spigot.modules.access.commands.AccessRemoveCommand;
import cz.lorvivex.blibs.spigot.modules.access.commands.AccessStatusCommand;
import cz.lorvivex.blibs.spigot.modules.access.commands.AccessToggleCommand;
import cz.lorvivex.blibs.spigot.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * /access &lt;sub-command&gt;: args[0] picks the sub-command, which gets the full args (its label
 * included) and checks them against its own permission and argument bounds. No or an unknown
 * sub-command shows the help.
 */
public class AccessCommandHandler implements MainCommand {

    private final BLibsModules module;
    private final ICommand help = new AccessHelpCommand();
    /**
     * List order is the order find checks and the order labels are offered in, so when labels or
     * aliases overlap the earlier sub-command wins.
     */
    private final List<ICommand> commands = List.of(new AccessAddCommand(), new AccessClearCommand(), help,
            new AccessListCommand(), new AccessRemoveCommand(), new AccessStatusCommand(), new AccessToggleCommand());

    public AccessCommandHandler(BLibsModules module) {
        this.module = module;
    }

    @Override
    public String getLabel() {
        return "access";
    }

    @Override
    public String getUsage() {
        return help.getUsage();
    }

    @Override
    public String getPermission() {
        return null;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String s, @NotNull String[] args) {
        // With no arguments the lookup is skipped, and the call falls through to the help below.
        ICommand sub = args.length == 0 ? null : find(args[0]);
        if (sub == null) {
            // Help gets the original args, which may be empty or start with an unknown label.
            if (Utils.checkPerm(sender, help.getPermission())) help.perform(sender, args, module);
            return true;
        }
        if (!Utils.checkPerm(sender, sub.getPermission())) return true;
        // The bounds count the sub-command label itself: "/access add Steve" has 2 args, so a
        // sub-command that takes one argument needs a minimum and maximum of 2.
        if (args.length < sub.getMinArgs() || args.length > sub.getMaxArgs()) {
            // The lang entry Global.Usage has {0} replaced by the sub-command's own usage text.
            sender.sendMessage(StringUtils.parseArgs(module.getLang().getStringCC("Global.Usage"), sub.getUsage()));
            return true;
        }
        sub.perform(sender, args, module);
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String s, @NotNull String[] args) {
        // The first argument offers the sub-commands the sender may use; later ones are theirs.
        if (args.length == 1) {
            List<String> labels = new ArrayList<>();
            for (ICommand sub : commands) {
                if (sender.hasPermission(sub.getPermission())) labels.add(sub.getLabel());
            }
            return StringUtils.copyMatches(args[0], labels);
        }
        ICommand sub = find(args[0]);
        // An unknown label, or one the sender lacks permission for, offers no completions at all.
        if (sub == null || !sender.hasPermission(sub.getPermission())) return new ArrayList<>();
        return sub.tabComplete(sender, args, module);
    }

    private ICommand find(String label) {
        for (ICommand sub : commands) {
            // Aliases are compared with the lowercased label, so an alias matches only if it is
            // stored in lower case.
            if (sub.getLabel().equalsIgnoreCase(label) || Arrays.asList(sub.aliases()).contains(label.toLowerCase())) return sub;
        }
        // Null makes onCommand show the help and makes onTabComplete offer nothing.
        return null;
    }
}
