/*
 * Decides for each incoming packet whether to block it, with true meaning block. It is active only
 * when Version.is(16) holds and the modules config enables "FurnaceDupeFix"; otherwise check
 * returns false for every packet. Packets are recognised by their toString text. Window clicks
 * with a slot outside -999..999 are logged and blocked. Auto-recipe packets are blocked when the
 * open top inventory is one of the listed types and its slot 0 item has a display name, lore,
 * enchantments or a localized name.
 */
package cz.lorvivex.blibs.spigot.packets.fixes;

import com.google.common.collect.Lists;

import cz.lorvivex.blibs.shared.utils.Ref;
import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.BLibsModules;
import cz.lorvivex.blibs.spigot.utils.Version;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class FurnaceDupeFix {

    private final BLibs plugin;
    private final boolean furnaceFix;
    /**
     * Top-inventory types for which an auto-recipe packet has its slot 0 item inspected; other
     * inventory types let the packet through.
     */
    private final List<InventoryType> types = Lists.newArrayList(
            InventoryType.FURNACE,
            InventoryType.BLAST_FURNACE,
            InventoryType.CRAFTING,
            InventoryType.SMOKER,
            InventoryType.ANVIL,
            InventoryType.BREWING,
            InventoryType.STONECUTTER,
            InventoryType.GRINDSTONE,
            InventoryType.LOOM
    );

    public FurnaceDupeFix(final BLibs plugin, final BLibsModules module) {
        this.plugin = plugin;
        // Read once here, so a later config change has no effect on this instance.
        this.furnaceFix = Version.is(16) && module.getModules().getBoolean("FurnaceDupeFix");
    }

    public boolean check(final Player player, final Object packet) {
        if (!this.furnaceFix) return false;
        if (packet.toString().contains("PacketPlayInWindowClick")) {
            final int slot = (Integer) Ref.get(packet, "slot");
            // Bounds are inclusive: slot 999 or -999 passes, while 1000 or -1000 is logged and
            // blocked.
            if (slot > 999 || slot < -999)
            {
                plugin.getLogger().severe("[bCore] Slot in PacketPlayInWindowClick from " + player.getName() + " was " + slot + " blocking.");
                return true;
            }
        }

        if (packet.toString().contains("PacketPlayInAutoRecipe")) {
            final InventoryView inventoryView = player.getOpenInventory();
            final Inventory inventory = inventoryView.getTopInventory();

            if (types.contains(inventory.getType())) {
                final ItemStack stack = inventory.getItem(0);

                // An empty or AIR slot 0 has no meta to inspect, so the packet passes.
                if (stack == null || stack.getType().equals(Material.AIR)) {
                    return false;
                }

                final ItemMeta stackMeta = stack.getItemMeta();

                return stackMeta != null && (stackMeta.hasDisplayName() || stackMeta.hasLore() || stackMeta.hasEnchants() || stackMeta.hasLocalizedName());
            }
        }

        return false;
    }
}
