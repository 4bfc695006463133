/*
 * Writes a message to the proxy's logger at info level after StringUtils converts its '&' color
 * codes.
 */
package cz.lorvivex.blibs.bungee.utils;

import cz.lorvivex.blibs.shared.utils.StringUtils;

import net.md_5.bungee.api.ProxyServer;

public final class BungeeLogger {

    public static void log(String message) {
        ProxyServer.getInstance().getLogger().info(StringUtils.translateAlternateColorCodes('&', message));
    }

    /**
     * Throwing here blocks instantiation, even through reflection.
     */
    private BungeeLogger() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
