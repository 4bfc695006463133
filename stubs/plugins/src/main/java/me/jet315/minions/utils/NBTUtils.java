// Stand-in for the JetsMinions plug-in's API: writing a minion's data into its item
package me.jet315.minions.utils;

import java.util.HashMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.component.CustomData;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;

public final class NBTUtils {
    // Each entry becomes a string tag of the item's custom data; a changed copy is returned.
    public static ItemStack setNBTData(ItemStack item, HashMap<String, String> data) {
        net.minecraft.world.item.ItemStack nms = CraftItemStack.asNMSCopy(item);
        nms.update(DataComponents.CUSTOM_DATA, CustomData.EMPTY, custom -> custom.update(tag -> data.forEach(tag::putString)));
        return CraftItemStack.asBukkitCopy(nms);
    }
}
