/*
 * Declares item operations for checking duplicates and adding or removing a unique id, plus
 * warning a player, logging a removal with its reason, and getNext returning a long.
 */
package cz.lorvivex.blibs.spigot.antidupe;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface IAntiDupeAPI {

    void warnPlayer(Player p);

    boolean isDuped(ItemStack item);

    ItemStack removeUniqueId(ItemStack item);

    ItemStack removeUniqueId(ItemStack item, boolean safe);

    ItemStack addUniqueId(ItemStack item);
    void logRemoval(String reason, ItemStack item);

    long getNext();
}
