/*
 * Debug command "test" that gives the sending player one stone stack after passing it to
 * Check.add. Senders that are not players, and players no longer online, get nothing.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.hooks.Check;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Test implements Debug {

    public Test() {
    }

    @Override
    public String getLabel() {
        return "test";
    }

    @Override
    public void perform(final CommandSender sender, final String[] args, final BLibs plugin) {
        if (!(sender instanceof Player player)) {
            return;
        }

        final Player target = player.getPlayer();
        if (target == null) {
            return;
        }

        final org.bukkit.inventory.ItemStack itemStack = new org.bukkit.inventory.ItemStack(Material.STONE);
        // Check.add runs before addItem, so the player receives the stack in whatever state that
        // call left it.
        Check.add(itemStack);
        target.getInventory().addItem(itemStack);
    }
}
