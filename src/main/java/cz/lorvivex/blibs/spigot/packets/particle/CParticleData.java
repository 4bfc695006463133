package cz.lorvivex.blibs.spigot.packets.particle;

/**
 * Extra data for particles that take it.
 */
public abstract class CParticleData {

    /**
     * Dust colour, 0 to 255 per channel.
     */
    public static class RedstoneOptions extends CParticleData {
        private final int red;
        private final int green;
        private final int blue;

        public RedstoneOptions(int red, int green, int blue) {
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public int getRed() {
            return red;
        }

        public int getGreen() {
            return green;
        }

        public int getBlue() {
            return blue;
        }
    }
}
