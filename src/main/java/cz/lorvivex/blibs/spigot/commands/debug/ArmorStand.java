/*
 * Shows a packet-built armor stand at the player's position to that player, logs clicks on it,
 * then animates it from an async timer and finally removes it. The stand is configured through
 * chained setters and create() before add(player), and each later change is pushed with update().
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.packets.Vector3f;
import cz.lorvivex.blibs.spigot.packets.armorstand.PacketArmorStand;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class ArmorStand implements Debug {

    @Override
    public String getLabel() {
        return "armorstand";
    }

    @Override
    public void perform(CommandSender sender, String[] args, BLibs plugin) {
        if (!(sender instanceof Player player)) return;
        PacketArmorStand stand = new PacketArmorStand(player.getLocation())
                .customName("<green>Test ArmorStand")
                .customNameVisible(true)
                .showArms(true)
                .leftArmPose(new Vector3f(0, 50, 0))
                .rightArmPose(new Vector3f(50, 0, 50))
                .helmet(new ItemStack(Material.DIAMOND_HELMET))
                .hand(new ItemStack(Material.DIAMOND_SWORD))
                .create();
        stand.add(player);
        // The callback receives the stand, the clicking player and further click data; only the
        // clicker's name and the stand are printed here.
        stand.setEvent((armorStand, clicker, sneak, location) -> {
            System.out.println(clicker.getName() + " clicked " + armorStand);
        });
        // Runs every 5 ticks, starting at once, with i counting runs. Names alternate red on even
        // i and green on odd i, glow turns on at i = 6 and off at 12, and the helmet becomes stone
        // at 16. The run with i = 21, at tick 105, destroys the stand and cancels the timer, so 21
        // updates are sent.
        new BukkitRunnable() {
            int i = 0;
            @Override
            public void run() {
                if (i > 20) {
                    stand.destroy();
                    cancel();
                    return;
                }
                if (i == 6) {
                    stand.glow(true);
                }
                if (i == 12) {
                    stand.glow(false);
                }
                if (i == 16) {
                    stand.helmet(new ItemStack(Material.STONE));
                }
                if (i % 2 == 0) {
                    stand.customName("<red>Test ArmorStand");
                } else {
                    stand.customName("<green>Test ArmorStand");
                }
                // Called once per run, after every change made in that run.
                stand.update();
                i++;
            }
        }.runTaskTimerAsynchronously(plugin, 0, 5);
    }
}
