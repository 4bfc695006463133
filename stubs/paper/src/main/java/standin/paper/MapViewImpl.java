// Stand-in server internals: a map view that holds its settings
package standin.paper;

import org.bukkit.World;
import org.bukkit.map.MapView;

public class MapViewImpl implements MapView, java.io.Serializable {
    private transient World world;
    private String worldName;
    private int centerX;
    private int centerZ;
    private Scale scale = Scale.FAR;
    private boolean locked;
    private boolean trackingPosition = true;
    private boolean unlimitedTracking;

    public MapViewImpl(World world) {
        this.world = world;
        this.worldName = world == null ? null : world.getName();
    }

    private Object readResolve() {
        world = worldName == null ? null : org.bukkit.Bukkit.getWorld(worldName);
        return this;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getCenterX() {
        return centerX;
    }

    @Override
    public int getCenterZ() {
        return centerZ;
    }

    @Override
    public void setCenterX(int x) {
        this.centerX = x;
    }

    @Override
    public void setCenterZ(int z) {
        this.centerZ = z;
    }

    @Override
    public Scale getScale() {
        return scale;
    }

    @Override
    public void setScale(Scale scale) {
        this.scale = scale;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean isTrackingPosition() {
        return trackingPosition;
    }

    @Override
    public void setTrackingPosition(boolean trackingPosition) {
        this.trackingPosition = trackingPosition;
    }

    @Override
    public boolean isUnlimitedTracking() {
        return unlimitedTracking;
    }

    @Override
    public void setUnlimitedTracking(boolean unlimited) {
        this.unlimitedTracking = unlimited;
    }
}
