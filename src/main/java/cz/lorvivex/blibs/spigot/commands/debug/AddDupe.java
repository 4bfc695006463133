/*
 * Gives the player one stone stack after passing it to Check.add; the console and any other
 * non-player sender get nothing.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.hooks.Check;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class AddDupe implements Debug {

    @Override
    public String getLabel() {
        return "dupe";
    }

    @Override
    public void perform(CommandSender sender, String[] args, BLibs plugin) {
        if (!(sender instanceof Player player)) return;
        ItemStack stack = new ItemStack(Material.STONE);
        Check.add(stack);
        player.getInventory().addItem(stack);
    }
}
