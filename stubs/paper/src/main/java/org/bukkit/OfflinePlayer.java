// Stand-in for the Paper API: org.bukkit.OfflinePlayer
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();
}
