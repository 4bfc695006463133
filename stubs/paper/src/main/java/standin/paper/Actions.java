// Stand-in server internals: what a player does besides typing a command (host lines "<name> <verb> ..."):
// open enderchest|enchanting, put <slot> <material> [amount], enchant <cost>..., close, enderchest <rows>, tab <command line>
package standin.paper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.enchantment.PrepareItemEnchantEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class Actions {
    private Actions() {
    }

    /** Runs the verb in words[0] for the player and prints the open inventory; false when it is no verb of these. */
    static boolean handle(PlayerImpl player, String[] words) {
        switch (words[0]) {
            case "open" -> player.open(words[1].equals("enchanting") ? new InventoryImpl.Enchanting() : player.getEnderChest());
            case "put" -> player.getOpenInventory().getTopInventory().setItem(Integer.parseInt(words[1]),
                    new ItemStack(Material.valueOf(words[2].toUpperCase()), words.length > 3 ? Integer.parseInt(words[3]) : 1));
            case "enchant" -> System.out.println("[" + player.getName() + "] (offers " + Arrays.toString(enchant(player, Arrays.stream(words, 1, words.length).mapToInt(Integer::parseInt).toArray())) + ")");
            case "close" -> player.close();
            case "enderchest" -> player.setEnderChestRows(Integer.parseInt(words[1]));
            case "tab" -> {
                System.out.println("[" + player.getName() + "] (suggestions " + tab(player, String.join(" ", Arrays.copyOfRange(words, 1, words.length))) + ")");
                return true;
            }
            default -> {
                return false;
            }
        }
        Inventory top = player.getOpenInventory().getTopInventory();
        StringJoiner slots = new StringJoiner(", ", "[" + player.getName() + "] (" + ((InventoryImpl) top).getTitle() + " of " + top.getSize() + ": ", ")");
        ItemStack[] items = top.getContents();
        for (int i = 0; i < items.length; i++) if (items[i] != null) slots.add(i + "=" + items[i].getType() + " x" + items[i].getAmount());
        System.out.println(slots);
        return true;
    }

    /**
     * With an enchanting table open: a book goes in, the server offers these level costs (PrepareItemEnchantEvent),
     * and, when the table holds lapis, the player takes the first offer (EnchantItemEvent), which uses one lapis.
     * Gives the costs offered after the plug-ins' changes.
     */
    public static int[] enchant(PlayerImpl player, int... costs) {
        Inventory table = player.getOpenInventory().getTopInventory();
        ItemStack book = new ItemStack(Material.BOOK);
        table.setItem(0, book);
        EnchantmentOffer[] offers = new EnchantmentOffer[costs.length];
        for (int i = 0; i < costs.length; i++) offers[i] = new EnchantmentOffer(costs[i]);
        Bukkit.getPluginManager().callEvent(new PrepareItemEnchantEvent(player.getOpenInventory(), offers));
        ItemStack lapis = table.getItem(1);
        if (lapis != null && lapis.getType() == Material.LAPIS_LAZULI) {
            Bukkit.getPluginManager().callEvent(new EnchantItemEvent(player, player.getOpenInventory()));
            lapis = table.getItem(1);
            if (lapis != null) {
                table.setItem(0, new ItemStack(Material.ENCHANTED_BOOK));
                lapis.setAmount(lapis.getAmount() - 1);
                table.setItem(1, lapis.getAmount() > 0 ? lapis : null);
            }
        }
        return Arrays.stream(offers).mapToInt(EnchantmentOffer::getCost).toArray();
    }

    /** The completions the server offers for a partly typed command line (without its slash). */
    public static List<String> tab(PlayerImpl player, String line) {
        String[] words = line.split(" ", -1);
        Command command = Bukkit.getServer().getCommandMap().getCommand(words[0]);
        List<String> list = command == null ? null : command.tabComplete(player, words[0], Arrays.copyOfRange(words, 1, words.length));
        return list == null ? new ArrayList<>() : list;
    }
}
