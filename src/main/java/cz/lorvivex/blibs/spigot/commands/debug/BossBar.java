/*
 * Debug command that shows a player a changing boss bar for a few seconds. When Version.after(8)
 * holds, it uses the Bukkit boss bar API and steps colour, style, title and progress on an async
 * timer. Otherwise it shows an OldBossBar and renames it once. Both timers fire every 5 ticks and
 * cancel themselves.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.packets.bossbar.OldBossBar;
import cz.lorvivex.blibs.spigot.utils.Version;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class BossBar implements Debug {
    @Override
    public String getLabel() {
        return "bossbar";
    }

    @Override
    public void perform(CommandSender sender, String[] args, BLibs plugin) {
        if (!(sender instanceof Player)) return;
        Player player = ((Player) sender).getPlayer();
        if (player == null) return;

        if (Version.after(8)) {
            org.bukkit.boss.BossBar bossbar = Bukkit.createBossBar("§cTest bossbar", BarColor.PINK, BarStyle.SEGMENTED_20);
            bossbar.setProgress(1);
            bossbar.addPlayer(player);

            new BukkitRunnable() {
                int i = 0;

                @Override
                public void run() {
                    // Runs with i from 0 to 20 update the bar, and the 22nd run, at i == 21, hides
                    // it about 105 ticks after start.
                    if (i == 21) {
                        bossbar.removeAll();
                        cancel();
                        return;
                    }

                    // Every change falls on an even step from 2 to 20; odd steps only flip the
                    // title colour.
                    if (i == 20) bossbar.setColor(BarColor.BLUE);
                    if (i == 18) bossbar.setStyle(BarStyle.SOLID);
                    if (i == 16) bossbar.setColor(BarColor.RED);
                    if (i == 14) bossbar.setStyle(BarStyle.SEGMENTED_6);
                    if (i == 12) bossbar.setColor(BarColor.GREEN);
                    if (i == 10) bossbar.setStyle(BarStyle.SEGMENTED_10);
                    if (i == 8) bossbar.setColor(BarColor.YELLOW);
                    if (i == 6) bossbar.setStyle(BarStyle.SEGMENTED_12);
                    if (i == 4) bossbar.setColor(BarColor.PURPLE);
                    if (i == 2) bossbar.setColor(BarColor.WHITE);

                    if (i % 2 == 0) {
                        bossbar.setTitle("§cTest bossbarr");
                    } else {
                        bossbar.setTitle("§aTest bossbarr");
                    }

                    // Progress drops 5 per cent per step: i == 0 gives 1.0, i == 10 gives 0.5 and
                    // i == 20 gives 0.0.
                    bossbar.setProgress((100 - (i * 5)) / 100F);
                    i++;
                }
            }.runTaskTimerAsynchronously(plugin, 0, 5);
        } else {
            OldBossBar bar = new OldBossBar(player, "test", 100);
            bar.show();

            new BukkitRunnable() {
                int i = 0;

                @Override
                public void run() {
                    // i is raised before the checks, so the title changes on the 10th run and the
                    // bar goes on the 20th, about 95 ticks in.
                    i++;
                    if (i == 20) {
                        bar.remove();
                        cancel();
                        return;
                    }

                    if (i == 10) {
                        bar.setTitle(player.getName());
                    }
                }
            }.runTaskTimer(plugin, 0, 5);
        }
    }
}
