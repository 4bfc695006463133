// Stand-in for the Paper API: org.bukkit.inventory.meta.FireworkMeta
package org.bukkit.inventory.meta;

import java.util.List;
import org.bukkit.FireworkEffect;

public interface FireworkMeta extends ItemMeta {
    void addEffect(FireworkEffect effect);

    List<FireworkEffect> getEffects();

    void removeEffect(int index);

    void clearEffects();

    int getPower();

    void setPower(int power);
}
