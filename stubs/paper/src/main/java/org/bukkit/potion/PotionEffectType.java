// Stand-in for the Paper API: org.bukkit.potion.PotionEffectType (the vanilla effects, by key)
package org.bukkit.potion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;

public final class PotionEffectType implements Keyed, java.io.Serializable {
    private static final List<PotionEffectType> VALUES = new ArrayList<>();
    public static final PotionEffectType SPEED = of("speed");
    public static final PotionEffectType SLOWNESS = of("slowness");
    public static final PotionEffectType HASTE = of("haste");
    public static final PotionEffectType MINING_FATIGUE = of("mining_fatigue");
    public static final PotionEffectType STRENGTH = of("strength");
    public static final PotionEffectType INSTANT_HEALTH = of("instant_health");
    public static final PotionEffectType INSTANT_DAMAGE = of("instant_damage");
    public static final PotionEffectType JUMP_BOOST = of("jump_boost");
    public static final PotionEffectType NAUSEA = of("nausea");
    public static final PotionEffectType REGENERATION = of("regeneration");
    public static final PotionEffectType RESISTANCE = of("resistance");
    public static final PotionEffectType FIRE_RESISTANCE = of("fire_resistance");
    public static final PotionEffectType WATER_BREATHING = of("water_breathing");
    public static final PotionEffectType INVISIBILITY = of("invisibility");
    public static final PotionEffectType BLINDNESS = of("blindness");
    public static final PotionEffectType NIGHT_VISION = of("night_vision");
    public static final PotionEffectType HUNGER = of("hunger");
    public static final PotionEffectType WEAKNESS = of("weakness");
    public static final PotionEffectType POISON = of("poison");
    public static final PotionEffectType WITHER = of("wither");
    public static final PotionEffectType ABSORPTION = of("absorption");
    public static final PotionEffectType SATURATION = of("saturation");
    public static final PotionEffectType GLOWING = of("glowing");
    public static final PotionEffectType LEVITATION = of("levitation");
    public static final PotionEffectType LUCK = of("luck");

    private final NamespacedKey key;

    private PotionEffectType(NamespacedKey key) {
        this.key = key;
    }

    private static PotionEffectType of(String key) {
        PotionEffectType t = new PotionEffectType(NamespacedKey.minecraft(key));
        VALUES.add(t);
        return t;
    }

    /**
     * Lists only the constants declared above, in declaration order. Paper's registry also holds
     * further effects such as SLOW_FALLING and DARKNESS.
     */
    public static PotionEffectType[] values() {
        return VALUES.toArray(new PotionEffectType[0]);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    /**
     * Upper-cases the key, so slowness gives SLOWNESS. Paper's getName gives legacy names for some
     * effects, such as SLOW for slowness.
     */
    public String getName() {
        return key.getKey().toUpperCase(Locale.ROOT);
    }

    private Object readResolve() {
        return Registry.EFFECT.get(key);
    }

    @Override
    public String toString() {
        return "PotionEffectType[" + key + "]";
    }
}
