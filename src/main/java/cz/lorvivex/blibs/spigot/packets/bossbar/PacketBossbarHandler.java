/*
 * Tracks OldBossBar objects in one shared list and answers per-player queries over it, matching
 * bars to players with equals. When Version.is(8) holds, the constructor starts a repeating task
 * that calls move on every bar in the list.
 */
package cz.lorvivex.blibs.spigot.packets.bossbar;

import com.google.common.collect.Lists;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.utils.Version;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PacketBossbarHandler {

    protected final List<OldBossBar> Data;

    public PacketBossbarHandler(final BLibs plugin) {
        this.Data = new ArrayList<>();

        if (Version.is(8)) {
            // Delay and period are both one tick, and the list is read again on each run, so bars
            // added later are moved from the next tick on.
            Bukkit.getScheduler().runTaskTimer(plugin, () -> getData().forEach(OldBossBar::move),1,1);
        }
    }

    public List<OldBossBar> getData() {
        return this.Data;
    }

    public boolean hasBossbar(final Player player) {
        for (OldBossBar bar : Data) {
            if (bar.getPlayer().equals(player)) {
                return true;
            }
        }

        return false;
    }

    public Collection<OldBossBar> getPlayerBossbars(final Player player) {
        final List<OldBossBar> bars = new ArrayList<>();

        getData().forEach(bossbar -> {
            if (bossbar.getPlayer().equals(player)) {
                bars.add(bossbar);
            }
        });

        return bars;
    }

    public void destroyAllBossBars() {
        // Loops over a copy, so the loop is unaffected if remove() changes the shared list;
        // destroyPlayer does the same.
        for (OldBossBar bossbar : Lists.newArrayList(getData())) {
            bossbar.remove();
        }
    }

    public void destroyPlayer(final Player player) {
        for (OldBossBar bossbar : Lists.newArrayList(getData())) {
            if (bossbar.getPlayer().equals(player)) {
                bossbar.remove();
            }
        }
    }
}
