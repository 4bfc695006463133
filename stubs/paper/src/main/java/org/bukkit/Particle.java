// Stand-in for the Paper API: org.bukkit.Particle (1.21 names)
package org.bukkit;

public enum Particle {
    DUST, LARGE_SMOKE;

    public record DustOptions(Color color, float size) {
    }
}
