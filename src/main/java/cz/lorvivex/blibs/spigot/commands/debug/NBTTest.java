/*
 * Prints the NBT tags of the item in the sending player's main hand to standard output, using the
 * wrapper's string form; senders that are not players are ignored.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.nms.containers.CompoundWrapper;
import cz.lorvivex.blibs.spigot.utils.item.NBT;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class NBTTest implements Debug {

    @Override
    public String getLabel() {
        return "nbttest";
    }

    @Override
    public void perform(final CommandSender sender, final String[] args, final BLibs plugin) {
        if (!(sender instanceof Player player)) return;
        NBT nbt = new NBT(player.getInventory().getItemInMainHand());
        CompoundWrapper wrapper = nbt.getTags();
        System.out.println(wrapper);

    }
}
