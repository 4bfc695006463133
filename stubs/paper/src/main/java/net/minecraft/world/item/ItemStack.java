// Stand-in for the server's item stack: a Bukkit stack for type and meta, a count, and data components.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;

import org.bukkit.Material;

// custom_data holds the item's custom NBT.
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final org.bukkit.inventory.ItemStack bukkit;
    private final int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(org.bukkit.inventory.ItemStack bukkit, int count) {
        this.bukkit = bukkit;
        this.count = count;
    }

    // Type and meta without the custom data; null for the empty stack.
    public org.bukkit.inventory.ItemStack getBukkitTemplate() {
        return bukkit;
    }

    public int getCount() {
        return count;
    }

    public boolean isEmpty() {
        return bukkit == null || count <= 0 || bukkit.getType() == Material.AIR;
    }

    /**
     * The map holds only the components set on this stack, while the server's map also includes
     * the item type's default components.
     */
    public DataComponentMap getComponents() {
        return new DataComponentMap(components);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    // The shared empty stack never changes.
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return this == EMPTY ? null : (T) components.put(type, value);
    }

    public <T> T update(DataComponentType<T> type, T defaultValue, UnaryOperator<T> edit) {
        T old = get(type);
        T value = edit.apply(old == null ? defaultValue : old);
        set(type, value);
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public void applyComponents(DataComponentPatch patch) {
        if (this != EMPTY) components.putAll(patch.entries());
    }

    /**
     * Every component that has been set is returned, while the server's patch holds only the
     * differences from the item type's defaults.
     */
    public DataComponentPatch getComponentsPatch() {
        return new DataComponentPatch(new LinkedHashMap<>(components));
    }

    @Override
    public String toString() {
        if (isEmpty()) return "empty";
        return count + " " + bukkit.getType().name().toLowerCase() + (components.isEmpty() ? "" : components.toString());
    }
}
