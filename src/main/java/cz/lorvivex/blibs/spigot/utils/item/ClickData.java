package cz.lorvivex.blibs.spigot.utils.item;

import cz.lorvivex.blibs.spigot.packets.gui.PacketGUI;
import cz.lorvivex.blibs.spigot.packets.gui.enums.PacketGUIClickType;
import cz.lorvivex.blibs.spigot.packets.gui.items.PacketGUIClickableItem;

import org.bukkit.entity.Player;

/**
 * A click on an item made by ItemUtils.clickAble; page is -1 when the item has no page.
 */
public record ClickData(Player player, PacketGUI gui, PacketGUIClickType clickType, int slot,
                        PacketGUIClickableItem item, int page) {
}
