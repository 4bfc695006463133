/*
 * Implements the gamemode command for players. It needs a base permission, plus one permission per
 * mode and a further ".others" permission when another player's mode is changed. The first
 * argument chooses the mode and an optional second argument names an online target. Each branch
 * sends its confirmation messages from the lang config. Tab completion suggests mode names, then
 * online player names.
 */
package cz.lorvivex.blibs.spigot.modules.gamemode;

import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.spigot.BLibsModules;
import cz.lorvivex.blibs.spigot.commands.LCommand;
import cz.lorvivex.blibs.spigot.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class GamemodeCommand implements LCommand {

    private final BLibsModules module;

    public GamemodeCommand(BLibsModules module) {
        this.module = module;
    }

    @Override
    public String getLabel() {
        return "gamemode";
    }

    @Override
    public String getUsage() {
        return "gamemode <0/1/2/3";
    }

    @Override
    public String getPermission() {
        return "bcore.command.gamemode";
    }

    @Override
    public String[] aliases() {
        // An empty array means the command registers no aliases.
        return new String[0];
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        // Non-player senders such as the console are ignored without any message.
        if (!(sender instanceof Player)) return true;

        Player player = ((Player) sender);
        // target stays null unless exactly two arguments are given and that player is online.
        Player target = null;

        // If the base permission check fails, nothing else runs and the method falls through to
        // return true.
        if (Utils.checkPerm(sender, getPermission())) {
            if (args.length == 0) {
                sender.sendMessage(StringUtils.parseArgs(module.getLang().getStringCC("Global.Usage"), "/gm <0/1/2/3> / /gm <0/1/2/3> <player>"));
                return true;
            }

            // Any other argument count leaves target null and the mode branches change the
            // sender's own mode. For example, "/gamemode 1 Steve extra" has three arguments, so it
            // sets the sender to creative.
            if (args.length == 2) {
                target = Bukkit.getPlayer(args[1]);

                // This early return guarantees that target is non-null in every branch below that
                // checks args.length == 2.
                if (target == null) {
                    player.sendMessage(module.getLang().getStringCC("Global.NotOnline"));
                    return true;
                }
            }

            // Each mode accepts a number, a short letter or the full name, compared ignoring case.
            // The node for a mode is the base plus the mode name, for example
            // bcore.command.gamemode.survival. Changing another player also needs
            // bcore.command.gamemode.survival.others.
            if (args[0].equalsIgnoreCase("0") || args[0].equalsIgnoreCase("s") || args[0].equalsIgnoreCase("survival")) {
                if (!Utils.checkPerm(player, getPermission() + ".survival")) return true;
                if (args.length == 2) {
                    // The ".others" node is checked only after the mode node, so changing a target
                    // needs both.
                    if (!Utils.checkPerm(player, getPermission() + ".survival.others")) return true;
                    target.setGameMode(GameMode.SURVIVAL);
                    target.sendMessage(StringUtils.parseArgs(module.getLang().getStringCC("Gamemode.Change"), "Survival"));
                    player.sendMessage(StringUtils.parseArgs(module.getLang().getStringCC("Gamemode.ChangedFor"), target.getName(), "Survival"));
                    return true;
                }
                player.setGameMode(GameMode.SURVIVAL);
                player.sendMessage(StringUtils.parseArgs(module.getLang().getStringCC("Gamemode.Change"), "Survival"));
                return true;
            }
            if (args[0].equalsIgnoreCase("1") || args[0].equalsIgnoreCase("c") || args[0].equalsIgnoreCase("creative")) {
                if (!Utils.checkPerm(player, getPermission() + ".creative")) return true;
                if (args.length == 2) {
                    if (!Utils.checkPerm(player, getPermission() + ".creative.others")) return true;
                    target.setGameMode(GameMode.CREATIVE);
                    target.sendMessage(StringUtils.parseArgs(module.getLang().getStringCC("Gamemode.Change"), "Creative"));
                    player.sendMessage(StringUtils.parseArgs(module.getLang().getStringCC("Gamemode.ChangedFor"), target.getName(), "Creative"));
                    return true;
                }
                player.setGameMode(GameMode.CREATIVE);
                player.sendMessage(StringUtils.parseArgs(module.getLang().getStringCC("Gamemode.Change"), "Creative"));
                return true;
            }
            if (args[0].equalsIgnoreCase("2") || args[0].equalsIgnoreCase("a") || args[0].equalsIgnoreCase("adventure")) {
                if (!Utils.checkPerm(player, getPermission() + ".adventure")) return true;
                if (args.length == 2) {
                    if (!Utils.checkPerm(player, getPermission() + ".adventure.others")) return true;
                    target.setGameMode(GameMode.ADVENTURE);
                    target.sendMessage(StringUtils.parseArgs(module.getLang().getStringCC("Gamemode.Change"), "Adventure"));
                    player.sendMessage(StringUtils.parseArgs(module.getLang().getStringCC("Gamemode.ChangedFor"), target.getName(), "Adventure"));
                    return true;
                }
                player.setGameMode(GameMode.ADVENTURE);
                player.sendMessage(StringUtils.parseArgs(module.getLang().getStringCC("Gamemode.Change"), "Adventure"));
                return true;
            }
            // Spectator uses "sp" as its short form because "s" is already taken by survival.
            if (args[0].equalsIgnoreCase("3") || args[0].equalsIgnoreCase("sp") || args[0].equalsIgnoreCase("spectator")) {
                if (!Utils.checkPerm(player, getPermission() + ".spectator")) return true;
                if (args.length == 2) {
                    if (!Utils.checkPerm(player, getPermission() + ".spectator.others")) return true;
                    target.setGameMode(GameMode.SPECTATOR);
                    target.sendMessage(StringUtils.parseArgs(module.getLang().getStringCC("Gamemode.Change"), "Spectator"));
                    player.sendMessage(StringUtils.parseArgs(module.getLang().getStringCC("Gamemode.ChangedFor"), target.getName(), "Spectator"));
                    return true;
                }
                player.setGameMode(GameMode.SPECTATOR);
                player.sendMessage(StringUtils.parseArgs(module.getLang().getStringCC("Gamemode.Change"), "Spectator"));
                return true;
            }
            // Reached when the first argument matches none of the four modes.
            sender.sendMessage(StringUtils.parseArgs(module.getLang().getStringCC("Global.Usage"), "/gm <0/1/2/3> / /gm <0/1/2/3> <player>"));
        }
        // Returning true keeps Bukkit from printing the usage from its command registration; this
        // method sends its own usage messages.
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, String[] args) {

        if (args.length == 1) {
            return StringUtils.copyMatches(args[0],
                    new ArrayList<>(Arrays.asList("survival", "creative", "adventure", "spectator")));
        }

        if (args.length == 2) {
            // The second argument completes against the names of players online right now.
            List<String> players = new ArrayList<>();
            for (Player player : Bukkit.getOnlinePlayers()) {
                players.add(player.getName());
            }
            return StringUtils.copyMatches(args[1], players);
        }
        return new ArrayList<>();
    }
}
