/*
 * Resolves a display name for the server from config, falling back to the MOTD.
 */
package cz.lorvivex.blibs.spigot.utils;

import cz.lorvivex.blibs.spigot.BLibs;

import org.bukkit.Bukkit;

public final class RefBukkit {

    public static String getServerName() {
        // Tries ServerName from config, then the MOTD, treating empty text or the word null in any
        // case as unset, and returns "NULL" when both are unset.
        String name = BLibs.getCfg().getString("ServerName");
        if (name != null && !name.equalsIgnoreCase("null") && !name.isEmpty())
            return name;
        name = Bukkit.getServer().getMotd();
        if (!name.equalsIgnoreCase("null") && !name.isEmpty())
            return name;
        return "NULL";
    }

    //This is a utility class and can't be instantiated
    private RefBukkit() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
