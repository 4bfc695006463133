/*
 * Tracks how long each player has been online. It keeps one OnlineTime per online player in a
 * concurrent map, filled by an asynchronous database query on join and removed on quit after the
 * total is written to the OnlineTime table. A timer also writes every entry periodically, so long
 * sessions are stored even before the player quits. The constructor registers the command and
 * join/quit listener that drive these calls, so load must complete before save has anything to
 * write.
 */
package cz.lorvivex.blibs.spigot.modules.onlinetime;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.BLibsAPI;
import cz.lorvivex.blibs.spigot.BLibsModules;

import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class OnlineTimeManager {

    /**
     * Concurrent because load's asynchronous callback writes entries while save and saveAll run
     * from events and the scheduler.
     */
    private final Map<UUID, OnlineTime> playerTimes = new ConcurrentHashMap<>();
    private final BLibsModules module;

    public OnlineTimeManager(BLibs plugin, BLibsAPI api, BLibsModules module) {
        this.module = module;

        api.getCommandHandler().addCommand(plugin, new OnlineTimeCommand(this));
        api.getListenerHandler().addListener(plugin, new OnlineTimeListener(this));
        // 36000 ticks is 30 minutes at 20 ticks per second; the first save also waits one full
        // period.
        Bukkit.getScheduler().runTaskTimer(plugin, this::saveAll, 36000L, 36000L);
    }

    public void load(Player player) {
        load(player.getUniqueId());
    }

    public void load(UUID uuid) {
        module.getDatabase().query("SELECT * FROM OnlineTime WHERE uuid = ?", uuid).thenAcceptAsync((rs) -> {
            try {
                // A player who quit before this ran was already saved; an entry now would never be removed.
                if (Bukkit.getPlayer(uuid) == null) return;
                // No row means a first-time player: a row with zero time is written and tracking
                // starts from 0.
                if (!rs.next()) {
                    module.getDatabase().update("INSERT OR REPLACE INTO OnlineTime VALUES (?,0)", uuid);
                    playerTimes.put(uuid, new OnlineTime(0L));
                } else {
                    long time = rs.getLong("time");
                    playerTimes.put(uuid, new OnlineTime(time));
                }
            } catch (SQLException e) {
                e.printStackTrace();
                // Rethrowing ends the callback with no map entry, so the player is not tracked
                // this session.
                throw new RuntimeException(e);
            }
        });
    }

    public OnlineTime get(UUID uuid) {
        // Returns null for players who are not loaded, either because they have quit or because
        // their query has not finished.
        return playerTimes.get(uuid);
    }

    public void saveAll() {
        // Periodic save keeps online players tracked
        playerTimes.forEach((uuid, time) -> module.getDatabase().update("INSERT OR REPLACE INTO OnlineTime VALUES (?,?)", uuid, time.getOnlineTime()));
    }

    public void save(UUID uuid) {
        final OnlineTime time = playerTimes.get(uuid);
        // Nothing is written for a player who was never loaded, so a half-finished join does not
        // overwrite the stored total.
        if (time == null) {
            return;
        }

        module.getDatabase().update("INSERT OR REPLACE INTO OnlineTime VALUES (?,?)", uuid, time.getOnlineTime());
        // Removing the entry after the write stops later saveAll runs from writing this player
        // again, and a rejoin reloads the value just saved.
        playerTimes.remove(uuid);
    }
}
