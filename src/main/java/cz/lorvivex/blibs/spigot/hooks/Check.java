/*
 * Detects duplicated items through the plugin's anti-dupe API and strips or adds the unique id it
 * tracks. dupe is the entry point, its shorter overloads defaulting add and clone to false and tag
 * to true; on a duplicate it warns the player and clears a matching stack from the main or off
 * hand. add, addStack and remove expose the id calls directly.
 */
package cz.lorvivex.blibs.spigot.hooks;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.antidupe.AntiDupeAPI;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class Check {

    /**
     * Read once when Check initialises, so Check must not be first used before BLibs.getApi() can
     * supply the API.
     */
    private static final AntiDupeAPI api = BLibs.getApi().getAntiDupeAPI();

    public static boolean dupe(ItemStack itemStack, Player player) {
        return dupe(itemStack, player, false, false, true);
    }
    public static boolean dupe(ItemStack itemStack, Player player, boolean clone) {
        return dupe(itemStack, player,false,clone, true);
    }
    public static boolean dupe(ItemStack itemStack, Player player, boolean add, boolean clone) {
        return dupe(itemStack, player, add, clone, true);
    }

    public static boolean dupe(ItemStack itemStack, Player player, boolean add, boolean clone, boolean tag) {
        // Null or air returns false before any API call.
        if (itemStack == null || itemStack.getType().equals(Material.AIR)) return false;
        if(api.isDuped(itemStack)) {
            api.warnPlayer(player);
            if (clone) {
                api.removeUniqueId(itemStack.clone(), tag);
            } else {
                api.removeUniqueId(itemStack, tag);
            }
            // Outside creative the held amount is raised by one before the equals test, which also
            // compares amounts: holding 3 matches an itemStack of 4. On a match the slot is
            // cleared, so the raise is not undone there.
            ItemStack heldItem = player.getInventory().getItemInMainHand();
            if (player.getGameMode() != GameMode.CREATIVE) {
                heldItem.setAmount(heldItem.getAmount() + 1);
            }
            if (itemStack.equals(heldItem)) {
                api.logRemovalDuped(player.getName(), heldItem);
                player.getInventory().setItemInMainHand(null);
                return true;
            }
            // No match: the hand gets its own amount back.
            if (player.getGameMode() != GameMode.CREATIVE) heldItem.setAmount(heldItem.getAmount() - 1);
            heldItem = player.getInventory().getItemInOffHand();
            if (player.getGameMode() != GameMode.CREATIVE) {
                heldItem.setAmount(heldItem.getAmount() + 1);
            }
            if (itemStack.equals(heldItem)) {
                api.logRemovalDuped(player.getName(), heldItem);
                player.getInventory().setItemInOffHand(null);
                return true;
            }
            if (player.getGameMode() != GameMode.CREATIVE) heldItem.setAmount(heldItem.getAmount() - 1);
            // A duplicate returns true even when neither hand held the stack.
            return true;
        } else {
            if (clone) {
                api.removeUniqueId(itemStack.clone(), tag);
            } else {
                api.removeUniqueId(itemStack, tag);
            }
            // add re-tags itemStack itself, even when clone made the removal work on a copy.
            if (add) {
                add(itemStack);
            }
            return false;
        }
    }

    @SuppressWarnings({"deprecation"})
    public static void add(ItemStack itemStack) {
        addStack(itemStack);
    }

    /**
     * Returns null for null input, otherwise the stack the API returns.
     */
    @SuppressWarnings({"deprecation"})
    public static ItemStack addStack(ItemStack itemStack) {
        if (itemStack == null) return null;
        return api.addUniqueId(itemStack);
    }

    public static void remove(ItemStack itemStack) {
        remove(itemStack, true);


    }

    /**
     * The tag flag is passed straight to the API; the one-argument overload uses true.
     */
    public static void remove(ItemStack itemStack, boolean tag) {
        if (itemStack == null) return;
        api.removeUniqueId(itemStack, tag);

    }

    private Check() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
