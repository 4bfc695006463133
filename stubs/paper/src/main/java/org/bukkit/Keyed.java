// Stand-in for the Paper API: org.bukkit.Keyed
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
