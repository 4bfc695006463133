// Stand-in server internals: the console command sender (all permissions)
package standin.paper;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

/**
 * Grants every node, even one declared default false, which Paper's console is denied.
 */
public class ConsoleImpl implements ConsoleCommandSender {
    private final Inbox inbox = new Inbox("Console");

    public Inbox inbox() {
        return inbox;
    }

    @Override
    public void sendMessage(String message) {
        inbox.receive(message);
    }

    @Override
    public void sendMessage(Component message) {
        inbox.receive(message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public Server getServer() {
        return Bukkit.getServer();
    }
}
