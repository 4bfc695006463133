/*
 * Debug command that gives the player a stone item holding one value of each supported type under
 * fixed keys, plus a string inside a nested compound.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.utils.item.CustomItemStack;
import cz.lorvivex.blibs.spigot.utils.item.enums.DataType;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ItemStackCreate implements Debug {
    @Override
    public String getLabel() {
        return "itemstack";
    }

    @Override
    public void perform(CommandSender sender, String[] args, BLibs plugin) {
        if (!(sender instanceof Player)) return;
        Player player = ((Player) sender).getPlayer();
        if (player == null) return;

        CustomItemStack stack = new CustomItemStack(Material.STONE);

        stack.setByte("byte", (byte) 30);
        stack.setUUID("uuid", player.getUniqueId());
        stack.setInteger("int", player.getFoodLevel());
        stack.setString("string", player.getName());
        // Values sit near the type limits: this long is Long.MAX_VALUE minus 1000, and the double
        // is Double.MAX_VALUE divided by 2^32.
        stack.setLong("long", 9223372036854774807L);
        stack.setFloat("float", 6.805647E33F);
        stack.setDouble("double", Double.MAX_VALUE / Math.pow(2, 32));
        stack.setBoolean("bool", true);
        stack.setShort("short", Short.MAX_VALUE);

        stack.setToCompound("coolcompound", "magic", "value", DataType.STRING);

        // addItem returns whatever did not fit, and that result is ignored here.
        player.getInventory().addItem(stack.getStack());
    }
}
