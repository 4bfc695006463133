// Stand-in server internals: the vanilla give console command, "give <player> <material> [amount]" (puts the item in a free slot)
package standin.paper;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class GiveCommand extends Command {
    public GiveCommand() {
        super("give");
        setPermission("minecraft.command.give");
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!testPermission(sender)) return true;
        Player player = args.length < 2 ? null : Bukkit.getPlayer(args[0]);
        Material material = args.length < 2 ? null : Material.getMaterial(args[1].toUpperCase().replace("MINECRAFT:", ""));
        if (player == null || material == null || material == Material.AIR) {
            sender.sendMessage("Usage: /give <online player> <material> [amount]");
            return true;
        }
        int amount = args.length > 2 ? Integer.parseInt(args[2]) : 1;
        // Whatever addItem cannot fit is lost here, whereas vanilla give drops the rest at the
        // player's feet.
        player.getInventory().addItem(new ItemStack(material, amount));
        sender.sendMessage("Gave " + amount + " [" + material.name().toLowerCase() + "] to " + player.getName());
        return true;
    }
}
