// Stand-in for the Paper API: org.bukkit.Particle (1.21 names)
package org.bukkit;

public enum Particle {
    DUST, LARGE_SMOKE, SMOKE, FLAME, HEART, CLOUD, CRIT, EXPLOSION, HAPPY_VILLAGER, NOTE, PORTAL, END_ROD;

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }

        public Color getColor() {
            return color;
        }

        public float getSize() {
            return size;
        }
    }
}
