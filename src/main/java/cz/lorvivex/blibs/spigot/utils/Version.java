package cz.lorvivex.blibs.spigot.utils;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;

/**
 * Server versions that have an NMS adapter (NMSimpl and NMS_NBT). The constant name is the
 * adapter package.
 */
public enum Version {
    v1_21_R1("1.21", "1.21.1"),
    v1_21_R4("1.21.4");

    /**
     * Null when the server's Minecraft version has no adapter.
     */
    public static final Version CURRENT;
    // Minor number of the running server, e.g. 21 for 1.21.4.
    private static final int MINOR;

    static {
        String minecraft = Bukkit.getMinecraftVersion();
        MINOR = Integer.parseInt(minecraft.split("\\.")[1]);
        CURRENT = Arrays.stream(values()).filter(v -> v.versions.contains(minecraft)).findFirst().orElse(null);
    }

    private final List<String> versions;

    Version(String... versions) {
        this.versions = List.of(versions);
    }

    public String getPackageName() {
        return name();
    }

    public static boolean is(int minor) {
        return MINOR == minor;
    }

    public static boolean after(int minor) {
        return MINOR > minor;
    }

    public static boolean before(int minor) {
        return MINOR < minor;
    }
}
