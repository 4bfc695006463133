// Stand-in for the Paper API: com.destroystokyo.paper.profile.PlayerProfile
package com.destroystokyo.paper.profile;

import java.util.Set;
import java.util.UUID;

public interface PlayerProfile {
    String getName();

    UUID getId();

    Set<ProfileProperty> getProperties();

    void setProperty(ProfileProperty property);
}
