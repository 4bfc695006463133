// Stand-in for the Paper API: org.bukkit.potion.PotionType
package org.bukkit.potion;

public enum PotionType {
    SWIFTNESS
}
