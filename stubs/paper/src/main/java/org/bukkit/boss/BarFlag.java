// Stand-in for the Paper API: org.bukkit.boss.BarFlag
package org.bukkit.boss;

public enum BarFlag {
}
