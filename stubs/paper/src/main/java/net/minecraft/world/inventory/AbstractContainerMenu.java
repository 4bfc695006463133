// Stand-in for the server's container menu: its slots.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.core.NonNullList;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots;

    protected AbstractContainerMenu(List<Slot> slots) {
        this.slots = new NonNullList<>(slots);
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }
}
