/*
 * Handles /bminions give, which builds a JetsMinions minion item and delivers it to an online
 * player one unit at a time. onCommand reads the player, type, amount and level from the
 * arguments, then writes stats, level, type, skin name and health into the item's NBT. getItemMeta
 * then fills the name and lore placeholders, and minion registers each single copy with Check.add
 * before it goes into the inventory or onto the ground. Last, MinionPickupEvent is fired for the
 * whole stack, and the sender and the target are messaged.
 */
package cz.lorvivex.blibs.spigot.hooks.jetsminions;

import cz.lorvivex.blibs.spigot.commands.MainCommand;
import cz.lorvivex.blibs.spigot.hooks.Check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.jet315.minions.Core;
import me.jet315.minions.events.MinionPickupEvent;
import me.jet315.minions.minions.MinionFileConfiguration;
import me.jet315.minions.storage.MinionProperties;
import me.jet315.minions.utils.NBTUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

public class MinionCommand implements MainCommand {

    /**
     * Replaces %LEVEL% with the level and %STATS% with "0" in the display name and in each lore
     * line. Lore is rewritten only when it exists and is non-empty. The returned meta takes effect
     * only once the caller passes it to setItemMeta.
     */
    @NotNull
    private static ItemMeta getItemMeta(int minionLevel, ItemStack itemStack) {
        ItemMeta itemMeta = itemStack.getItemMeta();

        if (itemMeta.hasDisplayName()) {
            itemMeta.setDisplayName(itemMeta.getDisplayName()
                    .replace("%LEVEL%", String.valueOf(minionLevel))
                    .replace("%STATS%", "0"));
        }

        List<String> lore = new ArrayList<>();

        if (itemMeta.getLore() != null && !itemMeta.getLore().isEmpty()) {
            //Set the new lore
            for (String loreLine : itemMeta.getLore()) {
                lore.add(loreLine
                        .replace("%LEVEL%", String.valueOf(minionLevel))
                        .replace("%STATS%", "0"));
            }
            itemMeta.setLore(lore);
        }
        return itemMeta;
    }

    @Override
    public String getLabel() {
        return "bminions";
    }

    @Override
    public String getUsage() {
        return "/bminions give <hrac> <pocet> [<level>]";
    }

    @Override
    public String getPermission() {
        return "bminions.give";
    }

    /**
     * Every path returns true, and a sender without bminions.give gets no reply at all. The
     * argument order is: give, player (defaults to the sender's name), type, amount (default 1,
     * must be positive), level (read only when there are exactly five arguments).
     */
    public boolean onCommand(@NotNull CommandSender sender, @NotNull org.bukkit.command.Command command, @NotNull String s, @NotNull String[] args) {
        Core instance = Core.getInstance();
        String prefix = instance.getProperties().getPluginPrefix();
        if (!sender.hasPermission(getPermission())) return true;
        if (args.length > 0 && args[0].equalsIgnoreCase("give")) {
            // With no player argument, the sender's own name is looked up, so a player can give to
            // themselves.
            Player player = Bukkit.getPlayer(args.length > 1 ? args[1] : sender.getName());
            if (player == null) {
                sender.sendMessage(prefix + ChatColor.RED + (args.length > 1 ? args[1] : sender.getName()) + " is not online!");
                return true;
            }

            MinionProperties minionProperties = instance.getMinionManager().getMinionProperties(args.length > 2 ? args[2] : null);

            if (minionProperties == null) {
                sender.sendMessage(prefix + ChatColor.RED + (args.length > 2 ? args[2] : "") + " is not a valid minions type!");
                return true;
            }

            int amount;

            try {
                amount = Integer.parseInt(args.length > 3 ? args[3] : "1");

                if (amount <= 0) {
                    sender.sendMessage(prefix + ChatColor.RED + args[3] + " is not a valid positive number");
                    return true;
                }
            } catch (NumberFormatException e) {
                sender.sendMessage(prefix + ChatColor.RED + args[3] + " is not a number!");
                return true;
            }

            // A level that fails to parse is silently ignored: "/bminions give Steve miner 2 x"
            // still gives level 1.
            int minionLevel = 1;

            if (args.length == 5) {
                try {
                    minionLevel = Integer.parseInt(args[4]);
                } catch (NumberFormatException ignored) {
                }
            }

            MinionFileConfiguration minionFileConfiguration = (MinionFileConfiguration) instance.getMinionManager().getMinionFile().get(minionProperties.getIdentifier());

            if (minionFileConfiguration == null) {
                sender.sendMessage(prefix + ChatColor.RED + args[2] + " is not a valid minions type!");
                return true;
            }

            // An out-of-range level falls back to 1 instead of being refused. With a max level of
            // 10, both 0 and 11 become 1.
            if (minionLevel <= 0 || minionLevel > minionFileConfiguration.getMaxMinionLevel()) {
                minionLevel = 1;
            }

            // These are the NBT values stored on the item. Stats start at 0, matching the "0" put
            // into %STATS%, and health starts at 20.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("stats", String.valueOf(0));
            hashMap.put("level", String.valueOf(minionLevel));
            hashMap.put("type", args[2]);
            hashMap.put("oldName", minionProperties.getDefaultMinionSkin().getDisplayName());
            hashMap.put("health", String.valueOf(20));

            // The display item is cloned, so the template held by MinionProperties keeps its own
            // NBT and placeholders.
            ItemStack minionItem = NBTUtils.setNBTData(minionProperties.getDisplayItem().clone(), hashMap);

            ItemMeta itemMeta = getItemMeta(minionLevel, minionItem);

            minionItem.setItemMeta(itemMeta);
            // minion reads this amount back to decide how many one-item copies to hand out.
            minionItem.setAmount(amount);

            minion(player, minionItem);

            // The event carries the full stack of the given amount, and
            // MinionsManager.onMinionPickup passes that stack to Check.add.
            Bukkit.getPluginManager().callEvent(new MinionPickupEvent(player, minionItem));

            sender.sendMessage(prefix + ChatColor.GREEN + amount + "x Minion's given to " + args[1]);
            // %AMOUNT% uses the raw argument text, or "1" when it is absent, not the parsed
            // number.
            player.sendMessage(prefix + instance.getMessages().getGivenMinion().replace("%AMOUNT%", args.length > 3 ? args[3] : "1")
                    .replace("%TYPE%", minionProperties.getIdentifier()));
            return true;
        }


        // If the first argument is not "give", or there is none, only the usage line is sent.
        sender.sendMessage(getUsage());
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull org.bukkit.command.Command command, @NotNull String s, @NotNull String[] args) {
        // This command supplies no suggestions of its own.
        return null;
    }

    /**
     * Delivers the stack as separate items so that each unit is registered with Check.add on its
     * own. When firstEmpty reports -1 (no free slot), a unit is dropped at the player's location
     * instead. With amount 3, the loop below runs three times, making three one-item copies.
     */
    private void minion(Player player, ItemStack itemStack) {

        int amount = itemStack.getAmount();

        // Loop over the amount of Minions given
        if (amount == 1) {
            Check.add(itemStack);
            if (player.getInventory().firstEmpty() == -1) {
                player.getWorld().dropItemNaturally(player.getLocation(), itemStack);
            } else {
                player.getInventory().addItem(itemStack);
            }
        } else {
            while (amount != 0) {
                // The copy keeps the caller's stack at its full amount, which the pickup event
                // fired afterwards still uses.
                ItemStack item = new ItemStack(itemStack);
                item.setAmount(1);
                Check.add(item);
                if (player.getInventory().firstEmpty() == -1) {
                    player.getWorld().dropItemNaturally(player.getLocation(), item);
                } else {
                    player.getInventory().addItem(item);
                }
                amount--;
            }
        }
    }

}
