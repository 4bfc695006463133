/*
 * Spawns, for the sending player only, a packet item showing a player head with the sender's
 * profile, two blocks along +x from where they stand. Pickup is enabled on it, and non-player
 * senders get nothing.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import com.cryptomorin.xseries.XMaterial;
import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.packets.item.PacketItem;
import cz.lorvivex.blibs.spigot.utils.item.CustomItemStack;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Item implements Debug {

    @Override
    public String getLabel() {
        return "item";
    }

    @Override
    public void perform(final CommandSender sender, final String[] args, final BLibs plugin) {
        if (!(sender instanceof Player player)) return;
        CustomItemStack stack = new CustomItemStack(XMaterial.PLAYER_HEAD);
        stack.headProfile(sender.getName());

        PacketItem packetItem = new PacketItem(stack, player.getLocation().add(2D, 0D, 0D)).create();
        packetItem.setPick(true);
        packetItem.add(player);
    }
}
