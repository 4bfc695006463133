// Stand-in for the Paper API: org.bukkit.map.MapView
package org.bukkit.map;

import org.bukkit.World;

/**
 * There is no getId, unlike Bukkit's MapView.
 */
public interface MapView {
    World getWorld();

    int getCenterX();

    int getCenterZ();

    void setCenterX(int x);

    void setCenterZ(int z);

    Scale getScale();

    void setScale(Scale scale);

    boolean isLocked();

    void setLocked(boolean locked);

    boolean isTrackingPosition();

    void setTrackingPosition(boolean trackingPosition);

    boolean isUnlimitedTracking();

    void setUnlimitedTracking(boolean unlimited);

    enum Scale {
        CLOSEST, CLOSE, NORMAL, FAR, FARTHEST
    }
}
