// Stand-in for the Paper API: org.bukkit.inventory.meta.MapMeta
package org.bukkit.inventory.meta;

import org.bukkit.Color;
import org.bukkit.map.MapView;

public interface MapMeta extends ItemMeta {
    boolean isScaling();

    void setScaling(boolean value);

    String getLocationName();

    void setLocationName(String name);

    Color getColor();

    void setColor(Color color);

    MapView getMapView();

    void setMapView(MapView map);
}
