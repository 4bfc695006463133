/*
 * A named list of TagValue entries. The one-argument constructor starts with a mutable ArrayList,
 * which lets add append entries while a tree is built.
 */
package cz.lorvivex.blibs.spigot.nms.containers;

import java.util.ArrayList;
import java.util.List;

public record CompoundWrapper(String compoundName, List<TagValue> values) {
    public CompoundWrapper(String compoundName) {
        this(compoundName, new ArrayList<>());
    }
    public void add(TagValue value) {
        values.add(value);
    }
}
