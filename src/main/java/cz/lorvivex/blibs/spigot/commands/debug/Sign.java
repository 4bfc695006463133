/*
 * Shows the sending player a packet sign over the real sign they look at within 10 blocks, then
 * scripts changes to it. A repeating task runs every 5 ticks, adding and removing the viewer,
 * editing lines and pushing updates, and destroys the sign after 100 runs.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.packets.sign.PacketSign;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class Sign implements Debug {

    @Override
    public String getLabel() {
        return "sign";
    }

    @Override
    public void perform(final CommandSender sender, final String[] args, final BLibs plugin) {
        if (!(sender instanceof Player player)) return;

        // A null set makes only air count as see-through when finding the target block.
        Location location = player.getTargetBlock(null, 10).getLocation();
        if (!(location.getBlock().getState() instanceof org.bukkit.block.Sign)) return;

        PacketSign sign = new PacketSign(location)
                .line2(player.getName())
                .publik(true)
                .clickEvent((clicker, sign1, action) -> {

                })
                .line3("%statistic_time_played%")
                .create();

        new BukkitRunnable() {
            int i = 0;

            @Override
            public void run() {


                // Checked first, so the final run destroys the sign without another update; 100
                // runs at 5 ticks each is 500 ticks.
                if (i == 100) {
                    sign.destroy();
                    cancel();
                    return;
                }
                // Line edits reach the viewer at the next multiple of 4: the edit at i == 10 goes
                // out at 12, the one at i == 15 at 16.
                if (i % 4 == 0) {
                    sign.update();
                }

                if (i == 15) {
                    sign.line1("");
                    sign.line4("%player_biome_capitalized%");
                }

                if (i == 10) {
                    sign.add(player);
                    sign.line2(player.getAddress() + "");
                }

                if (i == 5) {
                    sign.remove(player);
                }

                if (i == 3) {
                    sign.add(player);
                }

                i++;
            }
        }.runTaskTimer(plugin, 0L, 5L);
    }
}
