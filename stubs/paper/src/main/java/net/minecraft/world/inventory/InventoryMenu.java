// Stand-in for the server's menu of the player's own inventory: its type.
package net.minecraft.world.inventory;

import java.util.List;

public abstract class InventoryMenu extends AbstractContainerMenu {
    protected InventoryMenu(List<Slot> slots) {
        super(slots);
    }
}
