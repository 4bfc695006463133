/*
 * Contract for a command whose execution returns a Result holding either an Error or a String
 * instead of sending output, alongside its label, usage, permission, aliases and tab completion.
 */
package cz.lorvivex.blibs.spigot.test;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public interface LCommandTest {

    String getLabel();

    String getUsage();

    String getPermission();

    String[] aliases();

    Result<Error, String> onCommand(@NotNull Object object, @NotNull String[] strings);

    List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args);
}
