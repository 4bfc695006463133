/*
 * Debug command "itemstack" that gives the sending player a stone stack carrying one custom value
 * of each supported type, set through CustomItemStack, so the stored values can be inspected.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.utils.item.CustomItemStack;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ItemStack implements Debug {

    public ItemStack() {
    }

    @Override
    public String getLabel() {
        return "itemstack";
    }

    @Override
    public void perform(CommandSender sender, String[] args, BLibs plugin) {
        if (!(sender instanceof Player player)) {
            return;
        }

        // Player.getPlayer returns null when the player is not online, and in that case nothing is
        // given.
        final Player target = player.getPlayer();
        if (target == null) {
            return;
        }

        final CustomItemStack itemStack = new CustomItemStack(Material.STONE);
        itemStack.setByte("byte", (byte) 30);
        itemStack.setUUID("uuid", target.getUniqueId());
        itemStack.setInteger("int", target.getFoodLevel());
        itemStack.setString("string",target.getName() );
        // These values sit near the top of their ranges: this long is 1000 below Long.MAX_VALUE,
        // and the short is Short.MAX_VALUE, 32767.
        itemStack.setLong("long", 9223372036854774807L);
        itemStack.setFloat("float", 6.805647E33F);
        itemStack.setDouble("double", Double.MAX_VALUE / Math.pow(2, 32));
        itemStack.setBoolean("bool", true);
        itemStack.setShort("short", Short.MAX_VALUE);
        target.getInventory().addItem(itemStack.getStack());
    }
}
