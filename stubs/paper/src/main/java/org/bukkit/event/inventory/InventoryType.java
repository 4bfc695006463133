// Stand-in for the Paper API: org.bukkit.event.inventory.InventoryType
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER, ENDER_CHEST, ENCHANTING, HOPPER, DISPENSER, DROPPER, FURNACE, BLAST_FURNACE, SMOKER, BREWING, STONECUTTER, GRINDSTONE, LOOM, WORKBENCH, CRAFTING, ANVIL, BARREL, SHULKER_BOX
}
