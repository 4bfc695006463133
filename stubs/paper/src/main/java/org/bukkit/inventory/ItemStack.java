// Stand-in for the Paper API: org.bukkit.inventory.ItemStack (type, amount and a meta copy)
package org.bukkit.inventory;

import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import standin.paper.Metas;

public class ItemStack implements Cloneable, java.io.Serializable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public ItemStack(ItemStack stack) {
        this(stack.type, stack.amount);
        this.meta = stack.meta == null ? null : stack.meta.clone();
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
        if (meta != null) meta = Metas.convert(meta, type);
    }

    public ItemStack withType(Material type) {
        ItemStack copy = clone();
        copy.setType(type);
        return copy;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public boolean hasItemMeta() {
        return meta != null && !Metas.isEmpty(meta);
    }

    public ItemMeta getItemMeta() {
        return meta == null ? Metas.create(type) : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (type == Material.AIR) return false;
        this.meta = itemMeta == null ? null : Metas.convert(itemMeta, type);
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return getItemMeta().getEnchants();
    }

    public boolean isSimilar(ItemStack stack) {
        // An empty meta and no meta count as different here, while Paper compares through
        // hasItemMeta and treats them as similar.
        return stack != null && (stack == this || type == stack.type && Objects.equals(meta, stack.meta));
    }

    public boolean isEmpty() {
        // Only AIR counts as empty here, while Paper's check treats every air type, such as
        // CAVE_AIR, as empty.
        return type == Material.AIR || amount <= 0;
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(this);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemStack s && amount == s.amount && isSimilar(s);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}";
    }
}
