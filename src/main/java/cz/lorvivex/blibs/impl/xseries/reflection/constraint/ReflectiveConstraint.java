/*
 * A constraint, identified by category and name, that decides for each reflective handle whether
 * it applies.
 */
package cz.lorvivex.blibs.impl.xseries.reflection.constraint;

import cz.lorvivex.blibs.impl.xseries.reflection.ReflectiveHandle;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Experimental
public interface ReflectiveConstraint {
    String category();
    String name();
    boolean appliesTo(ReflectiveHandle<?> handle);
}
