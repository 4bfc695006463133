// Stand-in for the Paper API: org.bukkit.UnsafeValues
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public interface UnsafeValues {
    ItemStack modifyItemStack(ItemStack stack, String arguments);
}
