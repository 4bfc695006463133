/*
 * Registers optional enchanting-table listeners while the plugin starts up, each switched on by a
 * config flag. One listener lowers any offered enchantment cost above 30 down to 30. The
 * auto-lapis group fills the lapis slot for permitted players. It then locks that slot and empties
 * it again, sharing one list of the tables it filled across its open, enchant, click and close
 * handlers. The config values are read once, when init runs.
 */
package cz.lorvivex.blibs.spigot.modules.enchant;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.BLibsAPI;
import cz.lorvivex.blibs.spigot.BLibsModules;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.enchantment.PrepareItemEnchantEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.EnchantingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class EnchantHandler {

    public static void init(BLibs plugin, BLibsAPI api, BLibsModules module) {

        // Holds every open enchanting inventory that has been given free lapis. It is shared by
        // all players and all auto-lapis handlers, so only tables added here are locked and
        // cleared.
        List<EnchantingInventory> inventories = new ArrayList<>();

        if (module.getModules().getBoolean("Enchant.FixAbove30Level.Enabled"))
            api.getListenerHandler().addListener(plugin, new Listener() {
                @EventHandler
                public void onEnchant(PrepareItemEnchantEvent event) {
                    // The offers array can be null, and a single entry can also be null for an
                    // empty offer slot, so both cases are skipped.
                    if (event.getOffers() == null) return;
                    for (EnchantmentOffer eo : event.getOffers()) {
                        // An offer costing 38 levels becomes 30; an offer costing 30 or less is
                        // left unchanged.
                        if (eo != null && eo.getCost() > 30) {
                            eo.setCost(30);
                        }
                    }
                }
            });

        if (module.getModules().getBoolean("Enchant.AutoLapis.Enabled")) {
            // The amount is read once, when listeners are registered, and every later refill
            // reuses it.
            int lapisCount = module.getModules().getInt("Enchant.AutoLapis.Amount");

            api.getListenerHandler().addListener(plugin, new Listener() {

                // Slot 1 is the lapis slot. It is refilled after each enchant so the lapis stays
                // topped up while the table is open.
                @EventHandler(priority = EventPriority.HIGH)
                public void enchantItemEvent(EnchantItemEvent e) {
                    if (e.getEnchanter().hasPermission("bcore.events.enchant.autolapis"))
                        e.getInventory().setItem(1, new ItemStack(Material.LAPIS_LAZULI, lapisCount));
                }

                @EventHandler
                public void openInventoryEvent(InventoryOpenEvent e) {
                    if (e.getInventory() instanceof EnchantingInventory) {
                        if (e.getPlayer().hasPermission("bcore.events.enchant.autolapis")) {
                            e.getInventory().setItem(1, new ItemStack(Material.LAPIS_LAZULI, lapisCount));
                            // The table is tracked here so the click handler can lock it and the
                            // close handler can clear it.
                            inventories.add(((EnchantingInventory) e.getInventory()));
                        }
                    }
                }


                @EventHandler
                public void closeInventoryEvent(InventoryCloseEvent e) {
                    if (e.getInventory() instanceof EnchantingInventory) {
                        EnchantingInventory inventory = ((EnchantingInventory) e.getInventory());

                        // remove returns true only for tracked tables. Tables opened without the
                        // permission keep the lapis their players put in themselves.
                        if (inventories.remove(inventory)) {
                            e.getInventory().setItem(1, null);
                        }
                    }
                }

                @EventHandler
                public void inventoryClickEvent(InventoryClickEvent e) {
                    Inventory openInv = e.getInventory();
                    Inventory clickedInv = e.getClickedInventory();

                    // Any click on the lapis slot of a tracked table is cancelled, so the granted
                    // lapis cannot be taken out.
                    if (clickedInv instanceof EnchantingInventory) {
                        if (inventories.contains(clickedInv)) {
                            if (e.getSlot() == 1)
                                e.setCancelled(true);
                        }
                    }

                    // While a tracked table is open, clicks on lapis in the player's own inventory
                    // are cancelled. This stops shift-clicks or moves that would add the player's
                    // lapis to the locked slot.
                    if (clickedInv instanceof PlayerInventory) {
                        if (openInv instanceof EnchantingInventory) {
                            if (inventories.contains(openInv)) {
                                if (e.getCurrentItem() != null && e.getCurrentItem().getType() == Material.LAPIS_LAZULI)
                                    e.setCancelled(true);
                            }
                        }
                    }
                }
            });
        }
    }

}
