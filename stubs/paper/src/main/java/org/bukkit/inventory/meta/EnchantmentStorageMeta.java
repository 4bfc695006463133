// Stand-in for the Paper API: org.bukkit.inventory.meta.EnchantmentStorageMeta (named by XSeries)
package org.bukkit.inventory.meta;

import org.bukkit.enchantments.Enchantment;

public interface EnchantmentStorageMeta extends ItemMeta {
    boolean addStoredEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);
}
