package cz.lorvivex.blibs.spigot.packets;

/**
 * Three floats: a pose in degrees about x, y and z, or a click position.
 */
public record Vector3f(float x, float y, float z) {

    /**
     * The adapters take poses as float[]{x, y, z}.
     */
    public float[] getNMS() {
        return new float[]{x, y, z};
    }
}
