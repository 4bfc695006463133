// Stand-in server internals: the command map; dispatch looks the label up in knownCommands
package standin.paper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Only the commands put here or registered by plug-ins exist; none has a minecraft: prefixed label
 * as on Paper.
 */
public class CommandMapImpl implements CommandMap {
    protected final HashMap<String, Command> knownCommands = new HashMap<>();
    private final Logger logger;

    public CommandMapImpl(Logger logger) {
        this.logger = logger;
        knownCommands.put("give", new GiveCommand());
        knownCommands.put("paper:callback", new CallbackCommand());
        knownCommands.put("op", new OpCommand(true));
        knownCommands.put("deop", new OpCommand(false));
        // Vanilla /playsound, short form: playsound <sound> <player>
        knownCommands.put("playsound", new Command("playsound") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                Player player = args.length == 2 ? Bukkit.getPlayer(args[1]) : null;
                if (player == null) sender.sendMessage("Usage: /playsound <sound> <online player>");
                else player.playSound(player.getLocation(), Sound.valueOf(args[0].toUpperCase()), 1, 1);
                return true;
            }
        });
        knownCommands.put("tp", new WorldCommand("tp"));
        knownCommands.put("setblock", new WorldCommand("setblock"));
    }

    /** A stand-in plug-in's command, under its name and fallbackPrefix:name. */
    public boolean register(String fallbackPrefix, Command command) {
        // Both labels are always overwritten and aliases are ignored, whereas Paper keeps an
        // existing plain label and also registers aliases.
        knownCommands.put(command.getName(), command);
        knownCommands.put(fallbackPrefix + ":" + command.getName(), command);
        return true;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] args = commandLine.trim().split(" ");
        if (args.length == 0 || args[0].isEmpty()) return false;
        String label = args[0].toLowerCase();
        Command target = knownCommands.get(label);
        if (target == null) return false;
        try {
            target.execute(sender, label, Arrays.copyOfRange(args, 1, args.length));
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "' in " + target, t);
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command", NamedTextColor.RED));
        }
        return true;
    }

    @Override
    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase());
    }
}
