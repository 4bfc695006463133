// Stand-in for the Paper API: org.bukkit.block.Container
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public interface Container extends TileState {
    Inventory getInventory();
}
