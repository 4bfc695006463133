// Stand-in for the server's account library: a looked-up profile and the actions its account needs
package com.mojang.authlib.yggdrasil;

import com.mojang.authlib.GameProfile;
import java.util.Set;

public record ProfileResult(GameProfile profile, Set<ProfileActionType> actions) {
}
