// Stand-in server internals: a player's inventory (36 storage slots, 4 armour slots, the off hand)
package standin.paper;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class PlayerInventoryImpl extends InventoryImpl implements PlayerInventory {
    private int held;

    public PlayerInventoryImpl() {
        super(InventoryType.PLAYER, 41, "Player");
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    @Override
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(held);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(held, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        ItemStack item = getItem(40);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(40, item);
    }
}
