// Stand-in for the Paper API: org.bukkit.SoundCategory
package org.bukkit;

public enum SoundCategory {
    MASTER
}
