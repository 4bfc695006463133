// Stand-in server internals: chat click callbacks (adventure's ClickCallback.Provider, found as a service): each callback
// gets an id and a click runs "/paper:callback <id>" as the clicker, who may use it as often as its options allow
package standin.paper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.event.ClickEvent;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class CallbackCommand extends Command implements ClickCallback.Provider {
    private static final Map<UUID, Callback> CALLBACKS = new ConcurrentHashMap<>();

    private record Callback(ClickCallback<Audience> action, int[] usesLeft) {
    }

    public CallbackCommand() {
        super("paper:callback");
    }

    @Override
    public ClickEvent create(ClickCallback<Audience> callback, ClickCallback.Options options) {
        UUID id = UUID.randomUUID();
        CALLBACKS.put(id, new Callback(callback, new int[]{options.uses()}));
        return ClickEvent.runCommand("/paper:callback " + id);
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        Callback callback;
        try {
            callback = args.length == 1 ? CALLBACKS.get(UUID.fromString(args[0])) : null;
        } catch (IllegalArgumentException e) {
            callback = null;
        }
        if (callback == null) return true;
        synchronized (callback) {
            if (callback.usesLeft()[0] != ClickCallback.UNLIMITED_USES && callback.usesLeft()[0]-- <= 0) return true;
        }
        callback.action().accept(sender);
        return true;
    }
}
