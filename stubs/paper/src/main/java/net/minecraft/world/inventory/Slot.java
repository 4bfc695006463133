// Stand-in for the server's container slot: reads its item when asked.
package net.minecraft.world.inventory;

import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

public class Slot {
    private final Supplier<ItemStack> item;

    public Slot(Supplier<ItemStack> item) {
        this.item = item;
    }

    public ItemStack getItem() {
        return item.get();
    }
}
