// Stand-in for the Paper API: org.bukkit.FireworkEffect (built with builder())
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class FireworkEffect implements java.io.Serializable {
    private final boolean flicker;
    private final boolean trail;
    private final List<Color> colors;
    private final List<Color> fadeColors;
    private final Type type;

    private FireworkEffect(boolean flicker, boolean trail, List<Color> colors, List<Color> fadeColors, Type type) {
        this.flicker = flicker;
        this.trail = trail;
        this.colors = List.copyOf(colors);
        this.fadeColors = List.copyOf(fadeColors);
        this.type = type;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasFlicker() {
        return flicker;
    }

    public boolean hasTrail() {
        return trail;
    }

    public List<Color> getColors() {
        return colors;
    }

    public List<Color> getFadeColors() {
        return fadeColors;
    }

    public Type getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FireworkEffect f && flicker == f.flicker && trail == f.trail && type == f.type && colors.equals(f.colors) && fadeColors.equals(f.fadeColors);
    }

    @Override
    public int hashCode() {
        return Objects.hash(flicker, trail, colors, fadeColors, type);
    }

    public enum Type {
        BALL, BALL_LARGE, STAR, BURST, CREEPER
    }

    public static final class Builder {
        private boolean flicker;
        private boolean trail;
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fadeColors = new ArrayList<>();
        private Type type = Type.BALL;

        Builder() {
        }

        public Builder with(Type type) {
            // A null type gives NullPointerException here, while Bukkit's builder throws
            // IllegalArgumentException.
            this.type = Objects.requireNonNull(type);
            return this;
        }

        public Builder flicker(boolean flicker) {
            this.flicker = flicker;
            return this;
        }

        public Builder trail(boolean trail) {
            this.trail = trail;
            return this;
        }

        public Builder withColor(Color color) {
            // A null colour is accepted here, unlike Bukkit, which throws at once; List.copyOf
            // then fails on it in build.
            colors.add(color);
            return this;
        }

        public Builder withFade(Color color) {
            fadeColors.add(color);
            return this;
        }

        public FireworkEffect build() {
            // Bukkit throws IllegalArgumentException for this case instead.
            if (colors.isEmpty()) throw new IllegalStateException("Firework effect must have at least one color");
            return new FireworkEffect(flicker, trail, colors, fadeColors, type);
        }
    }
}
