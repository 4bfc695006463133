// Stand-in for the server's item stack bridge (converts between org.bukkit.inventory.ItemStack and the NMS item stack)
package org.bukkit.craftbukkit.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.component.CustomData;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import standin.paper.Metas;

public final class CraftItemStack {
    private CraftItemStack() {
    }

    // NMS bridge members (asNMSCopy, asBukkitCopy, getItemMeta ...) go below. The Bukkit side keeps
    // NMS-only data in standin.paper.Metas.Base#customData (the public field of every ItemMeta).
    // There it is the item's immutable CustomData, or null.
    public static net.minecraft.world.item.ItemStack asNMSCopy(ItemStack stack) {
        if (stack == null || stack.getType() == Material.AIR) return net.minecraft.world.item.ItemStack.EMPTY;
        net.minecraft.world.item.ItemStack copy = new net.minecraft.world.item.ItemStack(stack.clone(), stack.getAmount());
        if (stack.getItemMeta() instanceof Metas.Base meta && meta.customData instanceof CustomData data) {
            copy.set(DataComponents.CUSTOM_DATA, data);
        }
        return copy;
    }

    public static ItemStack asBukkitCopy(net.minecraft.world.item.ItemStack stack) {
        if (stack == null || stack.isEmpty()) return new ItemStack(Material.AIR);
        ItemStack copy = stack.getBukkitTemplate().clone();
        copy.setAmount(stack.getCount());
        copy.setItemMeta(getItemMeta(stack));
        return copy;
    }

    public static ItemMeta getItemMeta(net.minecraft.world.item.ItemStack stack) {
        if (stack.getBukkitTemplate() == null) return null;
        ItemMeta meta = stack.getBukkitTemplate().getItemMeta();
        if (meta instanceof Metas.Base base) base.customData = stack.get(DataComponents.CUSTOM_DATA);
        return meta;
    }
}
