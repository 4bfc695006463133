/*
 * Holds the parsed window-click fields; the boxed Integer fields are allowed to be null.
 */
package cz.lorvivex.blibs.spigot.nms.containers;

import org.bukkit.inventory.ItemStack;

public record WindowClick(Integer slot, Integer button, Integer clickType, ItemStack cursor, ItemStack currentItem, ItemStack fromHotBar) {
}
