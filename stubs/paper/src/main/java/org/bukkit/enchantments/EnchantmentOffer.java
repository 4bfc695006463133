// Stand-in for the Paper API: org.bukkit.enchantments.EnchantmentOffer
package org.bukkit.enchantments;

public class EnchantmentOffer {
    private int cost;

    /**
     * Unlike Bukkit's constructor, this one takes no enchantment or level, only the cost.
     */
    public EnchantmentOffer(int cost) {
        this.cost = cost;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        if (cost <= 0) throw new IllegalArgumentException("The cost must be greater than 0!");
        this.cost = cost;
    }
}
