package cz.lorvivex.blibs.shared.dataholder;

import cz.lorvivex.blibs.shared.utils.Ref;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Logger;

/**
 * A util class, which allows you to get some stuff without worrying about which
 * platform you are using.
 */
public final class Universal {

    /**
     * Gets the path to the plugin's data folder.
     * 
     * @param plugin the plugin to get the path from.
     * @return the path to the plugin's data folder.
     */
    @SuppressWarnings("java:S3011")
    public static String getPath(Object plugin) {
        try {
            return check(plugin)
                    .getMethod("getDataFolder")
                    .invoke(plugin)
                    .toString();
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // Reflection failures are rethrown unchecked, so callers need no checked-exception
            // handling.
            throw new RuntimeException(e);
        }
    }

    /**
     * Gets the logger of the plugin.
     * 
     * @param plugin the plugin to get the logger from.
     * @return the logger of the plugin.
     */
    public static Logger getLogger(Object plugin) {
        try {
            return (Logger) check(plugin)
                    .getMethod("getLogger")
                    .invoke(plugin);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Bukkit's JavaPlugin is tried first and BungeeCord's Plugin is the fallback. The plugin must
     * be an instance of whichever is found, or this throws. A null plugin fails at getClass.
     */
    private static Class<?> check(Object plugin) {
        var clazz = Ref.getClass("org.bukkit.plugin.java.JavaPlugin");
        // Both hosts' classes can be present (tests), so a plugin that is no JavaPlugin tries Bungee.
        if (clazz == null || !clazz.isInstance(plugin))
            clazz = Ref.getClass("net.md_5.bungee.api.plugin.Plugin");
        if (clazz == null)
            throw new IllegalStateException("Unable to find bukkit nor bungee");
        if (!clazz.isAssignableFrom(plugin.getClass()))
            throw new IllegalStateException("Invalid object");
        return clazz;
    }

    /**
     * Throwing here also blocks instantiation through reflection.
     */
    private Universal() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
