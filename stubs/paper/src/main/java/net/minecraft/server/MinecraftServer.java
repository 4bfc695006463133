// Stand-in for the server's main class: the members reached by reflection (session service, profile cache, proxy)
package net.minecraft.server;

import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.authlib.yggdrasil.YggdrasilMinecraftSessionService;
import java.net.Proxy;
import net.minecraft.server.players.GameProfileCache;

public abstract class MinecraftServer {
    private static final MinecraftServer SERVER = new MinecraftServer() {
    };
    protected final Proxy proxy = Proxy.NO_PROXY;
    private final MinecraftSessionService sessionService = new YggdrasilMinecraftSessionService();
    private final GameProfileCache profileCache = new GameProfileCache();

    /**
     * Returns one fixed instance built when the class loads; the server's method returns the
     * running server instead.
     */
    public static MinecraftServer getServer() {
        return SERVER;
    }

    public MinecraftSessionService getSessionService() {
        return sessionService;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }
}
