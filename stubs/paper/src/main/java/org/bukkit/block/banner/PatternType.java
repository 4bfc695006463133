// Stand-in for the Paper API: org.bukkit.block.banner.PatternType
package org.bukkit.block.banner;

public enum PatternType {
    BASE, STRIPE_BOTTOM, STRIPE_TOP, STRIPE_LEFT, STRIPE_RIGHT, STRIPE_CENTER, STRIPE_MIDDLE, CROSS, BORDER, CIRCLE, RHOMBUS, GRADIENT, BRICKS, SKULL, FLOWER
}
