// Stand-in for the server's account library: the session service; its cache of looked-up profiles stays empty here (no Mojang)
package com.mojang.authlib.yggdrasil;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import java.util.Optional;
import java.util.UUID;

public class YggdrasilMinecraftSessionService implements MinecraftSessionService {
    private final LoadingCache<UUID, Optional<ProfileResult>> insecureProfiles = CacheBuilder.newBuilder().build(CacheLoader.from(id -> Optional.empty()));
}
