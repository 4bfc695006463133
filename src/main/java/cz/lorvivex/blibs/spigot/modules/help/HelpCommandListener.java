/*
 * Intercepts help commands and, depending on the Help.Block and Help.Type settings, cancels them
 * and replies with configured messages, commands or both. Those two settings are read once in the
 * constructor, while the message and command lists are read again from the module config on each
 * blocked call.
 */
package cz.lorvivex.blibs.spigot.modules.help;

import com.google.common.collect.Lists;

import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.spigot.BLibsModules;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class HelpCommandListener implements Listener {

    private final BLibsModules module;

    private final String block;
    private final String type;

    private final List<String> blocked;

    public HelpCommandListener(final BLibsModules module) {
        this.module = module;
        // Both settings must be set, since equalsIgnoreCase is called on them for every command
        // and a null value would throw.
        this.block = module.getModules().getString("Help.Block");
        this.type = module.getModules().getString("Help.Type");
        // Matching is exact and case-sensitive on the first word, so "/HELP" is not blocked.
        this.blocked = Lists.newArrayList(Arrays.asList("/help", "/minecraft:help", "/bukkit:help", "/?", "/bukkit:?"));
    }

    @EventHandler
    public void onHelp(final PlayerCommandPreprocessEvent event) {
        // Splitting on single spaces means "/help 2" gives two parts and "/help" alone gives one.
        final String[] messageArgs = event.getMessage().split(" ");
        if (this.block.equalsIgnoreCase("FULL") && (blocked.contains(messageArgs[0]))) {
            event.setCancelled(true);
            this.doAction(event.getPlayer());
        }

        // SINGLE blocks only when arguments follow: "/help 2" is cancelled but plain "/help" runs,
        // while FULL blocks both.
        if (this.block.equalsIgnoreCase("SINGLE") && messageArgs.length > 1 && (blocked.contains(messageArgs[0]))) {
            event.setCancelled(true);
            this.doAction(event.getPlayer());
        }
    }

    private void doAction(final Player player) {
        // Type MESSAGE sends lines and COMMAND runs lines; any other value does both, messages
        // first.
        if (this.type.equalsIgnoreCase("MESSAGE")) {

            for (final String line : module.getModules().getStringList("Help.Settings.Messages")) {
                player.sendMessage(StringUtils.cc(StringUtils.parseArgs(line, player.getName())));
            }

        } else if (this.type.equalsIgnoreCase("COMMAND")) {

            for (final String line : module.getModules().getStringList("Help.Settings.Commands")) {

                // Each line runs as the console or as the player according to its prefix, which is
                // removed first, and lines with neither prefix are skipped. StringUtils.parseArgs
                // fills in the player's name before the color codes are applied.
                if (line.startsWith("[CONSOLE] ")) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), StringUtils.cc(StringUtils.parseArgs(line.replace("[CONSOLE] ", ""), player.getName())));
                }

                if (line.startsWith("[PLAYER] ")) {
                    player.performCommand(StringUtils.cc(StringUtils.parseArgs(line.replace("[PLAYER] ", ""), player.getName())));
                }
            }

        } else {

            for (final String line : module.getModules().getStringList("Help.Settings.Messages")) {
                player.sendMessage(StringUtils.cc(StringUtils.parseArgs(line, player.getName())));
            }

            for (final String line : module.getModules().getStringList("Help.Settings.Commands")) {

                if (line.startsWith("[CONSOLE] ")) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), StringUtils.cc(StringUtils.parseArgs(line.replace("[CONSOLE] ", ""), player.getName())));
                }

                if (line.startsWith("[PLAYER] ")) {
                    player.performCommand(StringUtils.cc(StringUtils.parseArgs(line.replace("[PLAYER] ", ""), player.getName())));
                }
            }
        }
    }
}
