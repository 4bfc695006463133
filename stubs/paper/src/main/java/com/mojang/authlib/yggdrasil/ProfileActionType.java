// Stand-in for the server's account library: actions an account is asked to take
package com.mojang.authlib.yggdrasil;

public enum ProfileActionType {
    FORCED_NAME_CHANGE,
    USING_BANNED_SKIN
}
