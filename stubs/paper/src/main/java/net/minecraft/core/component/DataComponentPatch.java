// Stand-in for the server's set of component changes applied to an item.
package net.minecraft.core.component;

import java.util.Map;

public class DataComponentPatch extends DataComponentMap {
    public DataComponentPatch(Map<DataComponentType<?>, Object> map) {
        super(map);
    }
}
