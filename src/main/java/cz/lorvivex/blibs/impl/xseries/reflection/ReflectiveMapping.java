/*
 * Contract for a named mapping, grouped by category, that rewrites a name for a reflective handle
 * and says whether it should be checked.
 */
package cz.lorvivex.blibs.impl.xseries.reflection;

import cz.lorvivex.blibs.impl.xseries.reflection.jvm.NamedReflectiveHandle;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Experimental
public interface ReflectiveMapping {

    boolean shouldBeChecked();
    String category();
    String name();
    String process(NamedReflectiveHandle namedReflectiveHandle, String name);
}
