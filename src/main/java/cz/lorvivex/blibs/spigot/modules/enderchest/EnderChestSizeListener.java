/*
 * Moves items that sit at or past an ender chest's size back into free slots within the size, then
 * into the player's inventory, and drops any rest at the player's location. The same check runs
 * when an ender chest opens and when a player joins or quits.
 */
package cz.lorvivex.blibs.spigot.modules.enderchest;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class EnderChestSizeListener implements Listener {


    @EventHandler
    public void onOpen(final InventoryOpenEvent event) {
        if (event.getInventory().getType().equals(InventoryType.ENDER_CHEST)) {
            // The event gives a HumanEntity; the cast assumes a player opened the ender chest.
            check(event.getInventory(), (Player) event.getPlayer());
        }
    }

    @EventHandler
    public void onQuit(final PlayerQuitEvent event) {
        check(event.getPlayer().getEnderChest(), event.getPlayer());
    }

    @EventHandler
    public void onJoin(final PlayerJoinEvent event) {
        check(event.getPlayer().getEnderChest(), event.getPlayer());
    }

    public void check(final Inventory inventory, final Player player) {
        final List<ItemStack> giveback = new ArrayList<>();
        final int size = inventory.getSize();

        // Starts at -1 so the first increment gives slot 0, keeping slot equal to the item's index
        // in getContents.
        int slot = -1;
        boolean msg = false;

        for (ItemStack itemStack : inventory.getContents()) {
            slot++;
            if (itemStack == null || itemStack.getType().equals(Material.AIR)) {
                continue;
            }
            // With size 27, an item at index 30 is collected and its slot is set to air.
            if (slot >= size) {
                giveback.add(itemStack);
                inventory.setItem(slot, new ItemStack(Material.AIR));
            }
        }

        for (ItemStack itemStack : giveback) {
            // firstEmpty is also compared against size, so a free slot at or past the limit is
            // never reused; each item goes to the chest, then the player's inventory, then the
            // ground.
            if (inventory.firstEmpty() != -1 && inventory.firstEmpty() < size) {
                inventory.addItem(itemStack);
            } else if (player.getInventory().firstEmpty() != -1) {
                player.getInventory().addItem(itemStack);
            } else {
                player.getWorld().dropItem(player.getLocation(), itemStack);
                msg = true;
            }
        }

        // Sent once per check, and only if at least one item had to be dropped.
        if (msg) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lServer &8&l» &7Veci mimo sloty endertruhly byly vyhozeny na zem!"));
        }
    }
}
