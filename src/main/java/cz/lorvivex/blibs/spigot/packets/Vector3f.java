package cz.lorvivex.blibs.spigot.packets;

/**
 * Three floats: a pose in degrees about x, y and z, or a click position.
 */
public class Vector3f {
    private final float x;
    private final float y;
    private final float z;

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * The adapters take poses as float[]{x, y, z}.
     */
    public float[] getNMS() {
        return new float[]{x, y, z};
    }
}
