/*
 * Debug command that puts a one-line packet hologram two blocks along x from the player. It first
 * shows the length of the player's name, then the name itself, then removes the hologram.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.packets.hologram.PacketHologram;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class Holo implements Debug {
    @Override
    public String getLabel() {
        return "hologram";
    }

    @Override
    public void perform(CommandSender sender, String[] args, BLibs plugin) {
        if (!(sender instanceof Player)) return;
        Player player = ((Player) sender).getPlayer();
        if (player == null) return;

        PacketHologram hologram = new PacketHologram(player.getLocation().add(2, 0, 0));
        hologram.line(String.valueOf(player.getName().length()));
        // Builds the line's stand; without it add and update have nothing to show.
        hologram.create();
        hologram.add(player);
        hologram.update();

        new BukkitRunnable() {
            int i = 0;

            @Override
            public void run() {
                // No return follows cancel, so this last run still falls through, but the i == 10
                // check cannot match; cancel stops later runs.
                if (i == 21) {
                    hologram.destroy();
                    cancel();
                }

                // At 5 ticks per run this comes about 50 ticks in, and destroy about 105.
                if (i == 10) hologram.line(0, player.getName()).update();

                i++;
            }
        }.runTaskTimer(plugin, 0, 5);
    }
}
