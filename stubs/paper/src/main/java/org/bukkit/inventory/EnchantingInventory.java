// Stand-in for the Paper API: org.bukkit.inventory.EnchantingInventory
package org.bukkit.inventory;

public interface EnchantingInventory extends Inventory {
}
