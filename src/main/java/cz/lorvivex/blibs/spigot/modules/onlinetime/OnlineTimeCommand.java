/*
 * Implements the /onlinetime command. It picks the target player, either the online player named
 * by the first argument or the sender when no argument is given, and looks that player's
 * OnlineTime up in the shared OnlineTimeManager. It then sends one ONLINE_TIME message with the
 * player's name and the two stored times as formatted text. Tab completion is left to the server.
 */
package cz.lorvivex.blibs.spigot.modules.onlinetime;

import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.shared.utils.TimeFormat;
import cz.lorvivex.blibs.spigot.commands.MainCommand;
import cz.lorvivex.blibs.spigot.utils.Messages;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * /onlinetime [player]: the total and this session's online time of the sender or of an online
 * player.
 */
public class OnlineTimeCommand implements MainCommand {

    private final OnlineTimeManager manager;

    public OnlineTimeCommand(OnlineTimeManager manager) {
        this.manager = manager;
    }

    @Override
    public String getLabel() {
        return "onlinetime";
    }

    @Override
    public String getUsage() {
        return "/onlinetime [player]";
    }

    @Override
    public String getPermission() {
        return "bcore.command.onlinetime";
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String s, @NotNull String[] args) {
        // Bukkit.getPlayer finds only online players, so a name of someone offline gives null.
        // With no argument, a console sender also gives null.
        Player target = args.length > 0 ? Bukkit.getPlayer(args[0]) : sender instanceof Player player ? player : null;
        // Only the no-argument console case reaches PLAYER_ONLY. An unknown or offline name falls
        // through to PLAYER_OFFLINE below.
        if (target == null && args.length == 0) {
            sender.sendMessage(Messages.PLAYER_ONLY.parse());
            return true;
        }
        // The entry exists from the end of the async load on join until quit.
        OnlineTime time = target == null ? null : manager.get(target.getUniqueId());
        // An online player whose entry is not loaded yet is reported as offline too.
        if (time == null) {
            sender.sendMessage(Messages.PLAYER_OFFLINE.parse());
            return true;
        }
        TimeFormat format = new TimeFormat(false, false, false, true, true, true, true);
        // Both times are held in milliseconds. Integer division drops the remainder, so 90 500 ms
        // is shown as 90 seconds.
        sender.sendMessage(Messages.ONLINE_TIME.parse(target.getName(),
                StringUtils.setTimeSecondsToString(time.getOnlineTime() / 1000, false, format),
                StringUtils.setTimeSecondsToString(time.getActiveTime() / 1000, false, format)));
        // Every path returns true, including the two error replies.
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String s, @NotNull String[] args) {
        // Null lets the server offer online player names.
        return null;
    }
}
