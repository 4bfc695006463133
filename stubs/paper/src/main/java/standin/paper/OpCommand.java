// Stand-in server internals: the vanilla op/deop console commands (an op has every permission)
package standin.paper;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class OpCommand extends Command {
    private final boolean op;

    public OpCommand(boolean op) {
        super(op ? "op" : "deop");
        this.op = op;
        setPermission("minecraft.command." + getName());
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!testPermission(sender)) return true;
        // Only online players are accepted, while vanilla op/deop also take offline players by
        // name.
        if (args.length != 1 || !(Bukkit.getPlayer(args[0]) instanceof PlayerImpl player)) {
            sender.sendMessage("Usage: /" + getName() + " <online player>");
            return true;
        }
        player.setOp(op);
        sender.sendMessage(op ? "Made " + player.getName() + " a server operator" : "Made " + player.getName() + " no longer a server operator");
        return true;
    }
}
