// Stand-in for the server's relative-movement flags of a teleport.
package net.minecraft.world.entity;

import java.util.EnumSet;
import java.util.Set;

public enum Relative {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT;

    public static final Set<Relative> ALL = EnumSet.allOf(Relative.class);
}
