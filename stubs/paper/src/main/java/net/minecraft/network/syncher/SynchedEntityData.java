// Stand-in for the server's entity data: named values, each with a fixed id in order of first set.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SynchedEntityData {
    private final Map<String, DataValue<?>> values = new LinkedHashMap<>();

    public synchronized <T> void set(String name, T value) {
        DataValue<?> old = values.get(name);
        values.put(name, new DataValue<>(old == null ? values.size() : old.id(), name, value));
    }

    public synchronized Object get(String name) {
        DataValue<?> value = values.get(name);
        return value == null ? null : value.value();
    }

    // Every value set so far, or null when none is.
    public synchronized List<DataValue<?>> packAll() {
        return values.isEmpty() ? null : new ArrayList<>(values.values());
    }

    public record DataValue<T>(int id, String name, T value) {
        @Override
        public String toString() {
            return name + "=" + value;
        }
    }
}
