// Stand-in server internals: the vanilla commands "tp <player> <x> <y> <z> [yaw pitch]" and "setblock <x> <y> <z> <block>" (first world)
package standin.paper;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WorldCommand extends Command {
    public WorldCommand(String name) {
        super(name);
        setPermission("minecraft.command." + name);
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!testPermission(sender)) return true;
        try {
            if (getName().equals("tp")) {
                Player player = Bukkit.getPlayer(args[0]);
                // Plain numbers only: unlike vanilla tp, relative ~ coordinates and target
                // selectors are not understood, and bad input prints a usage line instead.
                Location to = new Location(player.getWorld(), Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]),
                        args.length > 5 ? Float.parseFloat(args[4]) : 0, args.length > 5 ? Float.parseFloat(args[5]) : 0);
                player.teleport(to);
                sender.sendMessage("Teleported " + player.getName() + " to " + to.getX() + ", " + to.getY() + ", " + to.getZ());
            } else {
                Material type = Material.valueOf(args[3].toUpperCase());
                Bukkit.getWorlds().get(0).getBlockAt(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2])).setType(type);
                sender.sendMessage("Changed the block at " + args[0] + ", " + args[1] + ", " + args[2] + " to " + type.name().toLowerCase());
            }
        } catch (RuntimeException e) {
            sender.sendMessage("Usage: /" + (getName().equals("tp") ? "tp <player> <x> <y> <z> [yaw pitch]" : "setblock <x> <y> <z> <block>"));
        }
        return true;
    }
}
