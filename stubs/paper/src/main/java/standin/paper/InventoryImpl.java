// Stand-in server internals: an inventory that holds its item stacks
package standin.paper;

import java.util.HashMap;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EnchantingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryImpl implements Inventory, java.io.Serializable {
    private final InventoryType type;
    private final String title;
    protected final ItemStack[] items;

    public InventoryImpl(int size, String title) {
        this(InventoryType.CHEST, size, title);
    }

    public InventoryImpl(InventoryType type, int size, String title) {
        this.type = type;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public synchronized ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    protected int storageSize() {
        return items.length;
    }

    @Override
    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack item = add[i];
            // A null element is skipped here, while CraftBukkit rejects it with
            // IllegalArgumentException.
            if (item == null) continue;
            int amount = item.getAmount();
            int max = Math.max(1, item.getMaxStackSize());
            for (int s = 0; s < storageSize() && amount > 0; s++) {
                ItemStack in = items[s];
                if (in != null && in.isSimilar(item) && in.getAmount() < max) {
                    int move = Math.min(amount, max - in.getAmount());
                    in.setAmount(in.getAmount() + move);
                    amount -= move;
                }
            }
            for (int s = 0; s < storageSize() && amount > 0; s++) {
                if (items[s] == null) {
                    ItemStack put = item.clone();
                    put.setAmount(Math.min(amount, max));
                    items[s] = put;
                    amount -= put.getAmount();
                }
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    @Override
    public synchronized ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) copy[i] = items[i] == null ? null : items[i].clone();
        return copy;
    }

    @Override
    public synchronized void setContents(ItemStack[] contents) {
        // An array longer than the inventory is cut off here, while CraftBukkit throws
        // IllegalArgumentException. In both, a shorter array empties the remaining slots.
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    @Override
    public ItemStack[] getStorageContents() {
        return java.util.Arrays.copyOf(getContents(), storageSize());
    }

    @Override
    public synchronized int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) if (items[i] == null) return i;
        return -1;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    /** An enchanting table: slot 0 the item, slot 1 the lapis. */
    public static class Enchanting extends InventoryImpl implements EnchantingInventory {
        public Enchanting() {
            super(InventoryType.ENCHANTING, 2, "Enchant");
        }
    }
}
