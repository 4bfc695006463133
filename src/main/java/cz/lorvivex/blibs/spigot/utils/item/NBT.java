package cz.lorvivex.blibs.spigot.utils.item;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.nms.containers.CompoundWrapper;
import cz.lorvivex.blibs.spigot.utils.item.enums.DataType;

import java.util.Objects;

import org.bukkit.inventory.ItemStack;

/**
 * Custom NBT of one item stack, read and written on that stack itself. A missing string or int
 * reads as "" or 0, as a missing tag does; the other getters give null when the item has no custom
 * data at all.
 */
public class NBT {
    private final ItemStack stack;

    public NBT(ItemStack stack) {
        this.stack = stack;
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String key, DataType type) {
        return (T) BLibs.getNbt().getObject(stack, key, type);
    }

    public String getString(String key) {
        return Objects.requireNonNullElse(get(key, DataType.STRING), "");
    }

    public Integer getInteger(String key) {
        return Objects.requireNonNullElse(get(key, DataType.INT), 0);
    }

    public Long getLong(String key) {
        return get(key, DataType.LONG);
    }

    public void setLong(String key, long value) {
        BLibs.getNbt().setObject(stack, key, value, DataType.LONG);
    }

    public void remove(String key) {
        BLibs.getNbt().removeObject(stack, key, false);
    }

    public String getNBTToString() {
        return get(null, DataType.TO_STRING);
    }

    public CompoundWrapper getTags() {
        return BLibs.getNbt().getTags(stack);
    }
}
