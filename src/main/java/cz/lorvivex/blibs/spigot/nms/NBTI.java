/*
 * Declares read, write and remove operations on an item's custom tag data. Each operation is
 * chosen by a DataType, and paths into nested compounds are written as dot-separated compound
 * names. NMS_NBT is one implementation.
 */
package cz.lorvivex.blibs.spigot.nms;

import cz.lorvivex.blibs.spigot.nms.containers.CompoundWrapper;
import cz.lorvivex.blibs.spigot.utils.item.enums.DataType;

import org.bukkit.inventory.ItemStack;

public interface NBTI {
    Object getFromCompound(ItemStack stack, String compound, String key, DataType dataType);
    Object getObject(ItemStack stack, String key, DataType dataType);
    void setToCompound(ItemStack stack, String compound, String key, Object value, DataType dataType);
    void setObject(ItemStack stack, String key, Object value, DataType dataType);
    /**
     * The all flag switches between removing one key and removing the item's whole tag data.
     */
    void removeObject(ItemStack stack, String key, boolean all);
    boolean hasNBTTags(ItemStack stack);
    CompoundWrapper getTags(ItemStack stack);
}
