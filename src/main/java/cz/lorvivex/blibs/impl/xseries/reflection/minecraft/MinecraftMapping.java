package cz.lorvivex.blibs.impl.xseries.reflection.minecraft;

/**
 * Used to choose which names of types or members we should look for.
 * This is needed because some members have different names under different mappings.
 */
public enum MinecraftMapping {
    /**
     * Mojang mappings.
     * Example: net.minecraft.server.MinecraftServer
     */
    MOJANG,
    /**
     * Obfuscated names.
     */
    OBFUSCATED,
    /**
     * Spigot names are the names of members that are used in Spigot/Paper.
     */
    SPIGOT
}
