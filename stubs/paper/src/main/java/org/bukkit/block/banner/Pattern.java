// Stand-in for the Paper API: org.bukkit.block.banner.Pattern
package org.bukkit.block.banner;

import org.bukkit.DyeColor;

public record Pattern(DyeColor color, PatternType pattern) implements java.io.Serializable {
    public DyeColor getColor() {
        return color;
    }

    public PatternType getPattern() {
        return pattern;
    }
}
