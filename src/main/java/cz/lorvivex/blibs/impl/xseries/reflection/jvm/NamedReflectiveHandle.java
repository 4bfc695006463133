/*
 * Supplies the non-null set of names a reflective target may have.
 */
package cz.lorvivex.blibs.impl.xseries.reflection.jvm;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface NamedReflectiveHandle {

    @NotNull Set<String> getPossibleNames();
}
