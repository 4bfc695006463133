// Stand-in for the server's account library: the session service that looks up profiles
package com.mojang.authlib.minecraft;

public interface MinecraftSessionService {
}
