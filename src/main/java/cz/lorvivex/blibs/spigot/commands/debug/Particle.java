/*
 * Debug command that plays a particle effect at a fixed point five blocks above where the player
 * stood. An async timer spawns it every 2 ticks, 50 times in all. Version 8 names the particle as
 * a string, and other versions use the Bukkit enum plus extra smoke.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.packets.particle.CParticleData;
import cz.lorvivex.blibs.spigot.packets.particle.ParticleUtils;
import cz.lorvivex.blibs.spigot.utils.Version;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class Particle implements Debug {
    @Override
    public String getLabel() {
        return "particle";
    }

    @Override
    public void perform(CommandSender sender, String[] args, BLibs plugin) {
        if (!(sender instanceof Player)) return;
        Player player = ((Player) sender).getPlayer();
        if (player == null) return;

        new BukkitRunnable() {
            // Set once when the task is built, so the effect stays put if the player moves.
            final Location location = player.getLocation().add(0, 5, 0);
            int i = 0;
            @Override
            public void run() {
                // The post-increment lets the runs with i from 0 to 49 spawn; the 51st run, about
                // 100 ticks in, cancels.
                if(i++ >= 50) {
                    cancel();
                    return;
                }
                if(Version.is(8)) {
                    ParticleUtils.spawnParticle(player, "REDSTONE", location, 0.05f, 50, new CParticleData.RedstoneOptions(255, 0, 62));
                } else {
                    ParticleUtils.spawnParticle(player, org.bukkit.Particle.DUST, location, 0.05f, 50, new CParticleData.RedstoneOptions(255, 0, 62));
                    ParticleUtils.spawnParticle(player, org.bukkit.Particle.LARGE_SMOKE, location, 0.05f, 50);
                }
            }
        }.runTaskTimerAsynchronously(plugin, 0L, 2L);


    }
}
