/*
 * Click handler for the items of the createitem test GUI: it tells the player the slot and handler
 * class, gives them the item's stack, prints the tag2 string stored under compound.com when
 * present, prints all tags, and returns false.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import cz.lorvivex.blibs.spigot.packets.gui.PacketGUI;
import cz.lorvivex.blibs.spigot.packets.gui.enums.PacketGUIClickType;
import cz.lorvivex.blibs.spigot.packets.gui.items.PacketGUIClickableItem;
import cz.lorvivex.blibs.spigot.utils.item.CustomItemStack;
import cz.lorvivex.blibs.spigot.utils.item.enums.DataType;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CustomClickCreate extends PacketGUIClickableItem {

    public CustomClickCreate(CustomItemStack customItemStack) {
        super(customItemStack);
    }

    @Override
    public boolean onClick(Player player, PacketGUI packetGUI, PacketGUIClickType clickType, int slot) {
        player.sendMessage("slot: " + slot);
        player.sendMessage(this.getClass().getName());
        player.getInventory().addItem(getStack());
        Object tag2 = getFromCompound("compound.com", "tag2", DataType.STRING);
        if (tag2 != null) {
            System.out.println(tag2);
        }
        System.out.println(getTags());
        return false;
    }
}
