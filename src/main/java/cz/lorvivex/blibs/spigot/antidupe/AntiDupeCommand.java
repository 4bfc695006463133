/*
 * Handles the admin /antidupe command, which can attach, remove or show the AntiDupeAPI id on the
 * item in the player's main hand, or page through the dupe log kept in SQLite. For the log, it
 * queries the log database and blocks on join until fetchResults has filled a list of Result
 * records. It then sorts that list by time and sends one chat line for each entry that falls on
 * the requested page. Clicking an entry's item hands the player that logged item through give.
 */
package cz.lorvivex.blibs.spigot.antidupe;

import cz.lorvivex.blibs.spigot.commands.MainCommand;
import cz.lorvivex.blibs.spigot.utils.item.DBItemStack;
import cz.lorvivex.blibs.spigot.utils.item.NBT;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.kyori.adventure.nbt.api.BinaryTagHolder;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class AntiDupeCommand implements MainCommand{

    private final AntiDupeAPI api;

    public AntiDupeCommand(AntiDupeAPI api) {
        this.api = api;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender s, @NotNull Command command, @NotNull String label, String[] args) {
        // Senders without the permission get no reply; non-players that pass get nothing either,
        // because only the Player branch does any work.
        if(!s.hasPermission(this.getPermission()))
            return true;
        if (s instanceof Player player) {
            if (args.length > 0) {
                if (args[0].equalsIgnoreCase("add")) {
                    // The id is read back after addUniqueId, so the message shows the value the
                    // held item carries now.
                    api.addUniqueId(player.getInventory().getItemInMainHand());
                    s.sendRichMessage("<red><b>Server <dark_gray>»</b> <gray>Na item byl pridan uid <yellow>"+api.getUniqueId(player.getInventory().getItemInMainHand())+"<gray>.");
                    return true;
                }
                if(args[0].equalsIgnoreCase("remove")){
                    // The id is read before removeUniqueId runs, so the message reports the value
                    // the item had.
                    s.sendRichMessage("<red><b>Server <dark_gray>»</b> <gray>Z itemu byl odstranen uid <yellow>"+api.getUniqueId(player.getInventory().getItemInMainHand())+"<gray>.");
                    api.removeUniqueId(player.getInventory().getItemInMainHand());
                    return true;
                }
                if(args[0].equalsIgnoreCase("info")){
                    s.sendRichMessage("<red><b>Server <dark_gray>»</b> <gray>AntiDupe item info:");
                    s.sendRichMessage(" <white>x <gray>UID: <yellow>"+api.getUniqueId(player.getInventory().getItemInMainHand()));
                    s.sendRichMessage(" <white>x <gray>Duped: <yellow>"+api.isDuped(player.getInventory().getItemInMainHand()));
                }
                if(args[0].equalsIgnoreCase("log")){
                    if(args.length < 2){
                        s.sendRichMessage("<red><b>Server <dark_gray>»</b> <gray>Pouzij <yellow>/antidupe log <hrac/all> [<strana>]");
                        return true;
                    }
                    // The page defaults to 1. The first parse only rejects a non-numeric third
                    // argument with a message; the value is parsed again once it is known to be
                    // valid.
                    int page = 1;
                    if(args.length > 2) {
                        try {
                            Integer.parseInt(args[2]);
                        } catch (Exception e) {
                            s.sendRichMessage("<red><b>Server <dark_gray>»</b> <gray>Chyba, argument <yellow>" + args[2] + "<gray> neni cislo.");
                            return true;
                        }
                        page = Integer.parseInt(args[2]);
                    }
                    String target = args[1];
                    String query;
                    float results;
                    boolean global;
                    // "all" (any case) selects every row at 15 per page. Any other word is taken
                    // as a player name at 10 per page, with each single quote doubled so the name
                    // stays inside the SQL string literal.
                    if(target.equalsIgnoreCase("all")){
                        query = "SELECT * FROM Log ORDER BY CAST(time AS LONG);";
                        results = 15f;
                        global = true;
                    }else{
                        query = "SELECT * FROM Log WHERE player='"+target.replace("'", "''")+"'";
                        results = 10f;
                        global = false;
                    }
                    List<Result> resultList = new ArrayList<>();
                    // join blocks the command thread until the async fetch has run, so resultList
                    // is fully populated before it is sorted and counted.
                    api.getLogsDatabase().querySQLite(query).thenAcceptAsync(rs -> fetchResults(rs, resultList)).join();
                    // Sorting oldest first applies to both queries, including the per-player one,
                    // which has no ORDER BY of its own.
                    resultList.sort(Result::compareTo);
                    int itemsSize = resultList.size();
                    // results is a float, so the division is not truncated: 23 entries at 10 per
                    // page gives ceil(2.3) = 3 pages, and no entries gives 0.
                    int maxPages = (int) Math.ceil(itemsSize/results);
                    if(global){
                        s.sendRichMessage("<red><b>Server <dark_gray>»</b> <gray>Global dupe logs page <yellow>"+page+"/"+maxPages+"<gray>:");
                    }else{
                        s.sendRichMessage("<red><b>Server <dark_gray>»</b> <gray>Dupe logs for <yellow>"+target+" page "+page+"/"+maxPages+"<gray>:");
                    }
                    // i is the 1-based position in the sorted list and advances for every entry,
                    // shown or not.
                    int i = 1;
                    for(Result result : resultList){
                        TextComponent.Builder component = Component.text();
                        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                        String time = format.format(new Date(result.time()));
                        ItemStack item;
                        try {
                            // Every entry is decoded, even those off the current page, and one
                            // undecodable item aborts the whole listing.
                            item = new ItemStack(DBItemStack.decodeItem(result.item()));
                        } catch (IOException | ClassNotFoundException e) {
                            System.out.println("UNABLE TO DECODE ITEMSTACK");
                            throw new RuntimeException(e);
                        }
                        String resultPlayer = result.player();
                        // Entry i is shown when (page-1)*results < i <= page*results; for page 2
                        // at 10 per page that is entries 11 to 20, and a page of 0 or below shows
                        // none.
                        if(i > results*page-results && i <= results*page) {
                            TextComponent.Builder timeComponent = Component.text();
                            if (global) {
                                timeComponent.append(Component.text(" - ", NamedTextColor.DARK_GRAY).append(Component.text("Player ", NamedTextColor.GRAY).append(Component.text(resultPlayer, NamedTextColor.YELLOW).append(Component.text(" - ")))));
                            }else{
                                timeComponent.append(Component.text(" - ", NamedTextColor.DARK_GRAY).append(Component.text("Removed duplicate - ", NamedTextColor.GRAY)));
                            }
                            // The timestamp, formatted as dd.MM.yyyy HH:mm:ss, is visible only by
                            // hovering over the prefix.
                            timeComponent.hoverEvent(HoverEvent.showText(Component.text(time, NamedTextColor.GRAY)));
                            component.append(timeComponent.build());
                            Material material = item.getType();
                            int amount = item.getAmount();
                            NBT nbt = new NBT(item);
                            String nbtString = nbt.getNBTToString();
                            // An item without NBT falls back to an empty compound, so the hover
                            // tag still gets a valid string.
                            if(nbtString == null)
                                nbtString = "{}";
                            // The click callback captures this decoded item and the issuing
                            // player, so clicking later gives exactly the logged item.
                            component.append(Component.text("[" + amount + "x " + material.name() + "]", NamedTextColor.YELLOW).clickEvent(ClickEvent.callback(r -> give(player, item))).hoverEvent(HoverEvent.showItem(material.key(), amount, BinaryTagHolder.binaryTagHolder(nbtString))));
                            s.sendMessage(component.build());
                        }
                        i++;
                    }
                    return true;
                }
                return true;
            }
            s.sendRichMessage("/antidupe log - Zobrazi log hrace\n/antidupe info - Zobrazi informace o itemu\n/antidupe add - Prida uid na item\n/antidupe remove - Odebere uid z itemu");
            return true;
        }
        return true;
    }

    /**
     * Calls removeUniqueId and then addUniqueId on the logged item before putting it in the
     * player's inventory.
     */
    private void give(Player player, ItemStack item){
        api.removeUniqueId(item);
        api.addUniqueId(item);
        player.getInventory().addItem(item);
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String s, @NotNull String[] args) {
        // Returning null leaves completion to Bukkit's default of online player names.
        return null;
    }

    @Override
    public String getLabel() {
        return "antidupe";
    }

    @Override
    public String getUsage() {
        return "";
    }

    @Override
    public String getPermission() {
        return "bantidupe.admin";
    }

    /**
     * A read error is thrown on, so the command fails instead of listing a partial log. The
     * ResultSet and its statement are closed either way.
     */
    private void fetchResults(ResultSet rs, List<Result> resultList){
        // Reads the columns player, encoded (the serialized item) and time, which is used as epoch
        // milliseconds because it is passed to new Date.
        try(rs; Statement statement = rs.getStatement()){
            while (rs.next()) {
                resultList.add(new Result(rs.getString("player"), rs.getString("encoded"), rs.getLong("time")));
            }
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Ordering compares only time; equal times compare as 0, and List.sort is stable, so ties keep
     * their query order.
     */
    record Result(String player, String item, long time) implements Comparable<Result>{
        @Override
        public int compareTo(@NotNull Result o) {
            return Long.compare(time, o.time);
        }
    }
}
