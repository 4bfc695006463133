// Stand-in for the PlaceholderAPI plug-in itself: its command /papi parse <me|player> <text>
package standin.plugins;

import java.util.Arrays;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import standin.paper.StandInServer;

public class PlaceholderAPIPlugin extends JavaPlugin {
    @Override
    public void onEnable() {
        ((StandInServer) getServer()).getCommandMap().register("placeholderapi", new Command("papi") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                // Only the parse subcommand is handled here, while PlaceholderAPI's own /papi has
                // many more, such as reload and list.
                Player player = args.length < 3 || !args[0].equals("parse") ? null
                        : args[1].equals("me") && sender instanceof Player self ? self : Bukkit.getPlayer(args[1]);
                if (player == null) sender.sendMessage("Usage: /papi parse <me|online player> <text>");
                else sender.sendMessage(PlaceholderAPI.setPlaceholders(player, String.join(" ", Arrays.copyOfRange(args, 2, args.length))));
                return true;
            }
        });
    }
}
