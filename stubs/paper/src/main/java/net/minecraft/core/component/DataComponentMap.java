// Stand-in for the server's read-only map of an item's data components.
package net.minecraft.core.component;

import java.util.Map;

public class DataComponentMap {
    protected final Map<DataComponentType<?>, Object> map;

    public DataComponentMap(Map<DataComponentType<?>, Object> map) {
        this.map = map;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) map.get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return map.containsKey(type);
    }

    public Map<DataComponentType<?>, Object> entries() {
        return map;
    }
}
