/*
 * Caps how many minions a SuperiorSkyblock island may hold and connects JetsMinions placing and
 * pickup to Check. The constructor sets the cap from config and leaves it at -1 when
 * Version.before(17) is true or the limiter is disabled. Before a placement, armor stands in all
 * of the island's chunks that MinionAPI reports as minions are counted. Reaching the cap cancels
 * the placement; otherwise the main-hand item goes through Check.dupe. Picked-up minion items go
 * to Check.add.
 */
package cz.lorvivex.blibs.spigot.hooks.jetsminions;

import com.bgsoftware.superiorskyblock.api.SuperiorSkyblockAPI;

import cz.lorvivex.blibs.shared.dataholder.Config;
import cz.lorvivex.blibs.spigot.hooks.Check;
import cz.lorvivex.blibs.spigot.utils.Messages;
import cz.lorvivex.blibs.spigot.utils.Version;

import java.util.ArrayList;
import java.util.List;

import me.jet315.minions.MinionAPI;
import me.jet315.minions.events.MinionPickupEvent;
import me.jet315.minions.events.PreMinionPlaceEvent;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

public class MinionsManager implements Listener {

    private final Config config;

    int limit = -1;

    public MinionsManager(Config config) {
        this.config = config;

        if(Version.before(17)) return;

        // A configured negative Limit also disables the cap. A Limit of 0 blocks every placement.
        if(config.getBoolean("Minions.Limiter.Enabled")) this.limit = config.getInt("Minions.Limiter.Limit");
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onMinionPlace(PreMinionPlaceEvent e) {

        if(e.isCancelled()) return;

        // With a limit of 5 and 5 minion stands already on the island, the new one is refused,
        // because the test is >=.
        int minionsSize = 0;

        List<Chunk> chunks = SuperiorSkyblockAPI.getIslandAt(e.getMinionLocation()).getAllChunks(true);
        List<ArmorStand> entities = getArmorStands(chunks);

        for (Entity entity : entities) {
            if (MinionAPI.isMinion(entity)) {
                minionsSize++;
            }
        }

        // A negative limit means the limiter is disabled
        if(limit >= 0 && minionsSize >= limit) {
            e.getPlayer().sendMessage(Messages.MINIONS.parse());
            e.setCancelled(true);
            return;
        }

        // The dupe test runs only after the cap check has passed. It uses the player's main-hand
        // item, not an item taken from the event.
        if(Check.dupe(e.getPlayer().getInventory().getItemInMainHand(), e.getPlayer()))
            e.setCancelled(true);

    }

    @EventHandler
    public void onMinionPickup(MinionPickupEvent event) {

        ItemStack itemStack = event.getMinionItem();

        // Null and AIR stacks are skipped, so Check.add only receives real items.
        if (itemStack == null) return;

        if (itemStack.getType() == Material.AIR) return;

        Check.add(itemStack);

    }

    /**
     * Any unloaded chunk is loaded first so that its entities can be read. The result includes
     * every armor stand, and non-minion stands are filtered out by the caller.
     */
    public List<ArmorStand> getArmorStands(List<Chunk> ch) {

        List<ArmorStand> entities = new ArrayList<>();

        for (Chunk chunk : ch) {

            if (!chunk.isLoaded()) chunk.load();

            for (Entity entity : chunk.getEntities()) {
                if (entity instanceof ArmorStand) {
                    entities.add((ArmorStand) entity);
                }
            }
        }

        return entities;
    }
}
