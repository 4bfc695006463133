// Stand-in for the Paper API: org.bukkit.Registry (keyed game objects looked up by key)
package org.bukkit;

import java.util.Arrays;
import java.util.List;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.potion.PotionEffectType;

public interface Registry<T extends Keyed> {
    Registry<Enchantment> ENCHANTMENT = of(Enchantment.values());
    Registry<PotionEffectType> EFFECT = of(PotionEffectType.values());

    T get(NamespacedKey key);

    @SafeVarargs
    private static <T extends Keyed> Registry<T> of(T... values) {
        List<T> list = Arrays.asList(values);
        return key -> list.stream().filter(v -> v.getKey().equals(key)).findFirst().orElse(null);
    }
}
