// Stand-in helper shared by the other plug-ins' events: a cancellable Bukkit event about a player and an item
package standin.plugins;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public abstract class ItemEvent extends Event implements Cancellable {
    private final Player player;
    protected final ItemStack item;
    private boolean cancelled;

    protected ItemEvent(Player player, ItemStack item) {
        this.player = player;
        this.item = item;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
