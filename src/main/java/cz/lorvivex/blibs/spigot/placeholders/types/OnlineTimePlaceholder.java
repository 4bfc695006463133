/*
 * Answers the onlinetime sub-placeholder, with the third underscore segment choosing a mode: a
 * leaderboard lookup reading one ranked row of the OnlineTime table, or the player's active or
 * total time from the online time module. The second segment is never read, and unknown modes or
 * too few segments give null.
 */
package cz.lorvivex.blibs.spigot.placeholders.types;

import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.shared.utils.TimeFormat;
import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.modules.onlinetime.OnlineTimeManager;
import cz.lorvivex.blibs.spigot.placeholders.IPlaceholder;

import java.sql.ResultSet;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class OnlineTimePlaceholder implements IPlaceholder {
    @Override
    public String getLabel() {
        return "onlinetime";
    }

    @Override
    public String parse(Player player, String[] strings) {
        OnlineTimeManager manager = BLibs.getApi().getModules().getOnlineTimeManager();
        UUID uuid = player.getUniqueId();
        if(strings.length > 2){
            // Leaderboard mode needs a fourth segment and matches time or name case-sensitively.
            // For onlinetime_x_name_3 the query returns at most three rows by descending time, and
            // the third row's uuid is read.
            if(strings.length > 3 && (strings[2].equals("time") || strings[2].equals("name"))){
                try {
                    @SuppressWarnings("SqlSourceToSinkFlow") ResultSet r =
                            BLibs.getApi().getModules().getDatabase().query("SELECT uuid, time FROM OnlineTime ORDER BY time DESC LIMIT ?", strings[3]).get();

                    // strings[3] is the 1-based row position to read; the name mode reads that player's name.
                    String s = data(r, strings[3], strings[2].equals("name") ? "uuid" : "time");
                    // A found uuid becomes the offline player's name; in time mode the stored
                    // value is divided by 1000 before formatting.
                    if(s != null && strings[2].equals("name")) return Bukkit.getOfflinePlayer(UUID.fromString(s)).getName();
                    return s == null ? null : StringUtils.setTimeSecondsToString(Long.parseLong(s) / 1000, false, new TimeFormat(false));
                } catch (InterruptedException | ExecutionException e) {
                    throw new RuntimeException(e);
                }
            }

            if(strings[2].equalsIgnoreCase("active")){
                long time = manager.get(uuid).getActiveTime() / 1000;
                return getTime(strings, time);
            }

            if(strings[2].equalsIgnoreCase("total")){
                long time = manager.get(uuid).getOnlineTime() / 1000;
                return getTime(strings, time);
            }
        }
        return null;
    }

    @NotNull
    private String getTime(String[] strings, long time) {
        // A fourth segment picks the output: formatted (a fifth segment long selects the longer
        // form), seconds, or raw seconds for anything else or when absent.
        if(strings.length > 3){
            if(strings[3].equalsIgnoreCase("formatted")){
                boolean longer = strings.length > 4 && strings[4].equalsIgnoreCase("long");
                return StringUtils.setTimeSecondsToString(time, longer, new TimeFormat(false, false, false, true, true, true, false));
            }

            if(strings[3].equalsIgnoreCase("seconds")){
                return StringUtils.setTimeSecondsToString(time, false, new TimeFormat(false));
            }

            return String.valueOf(time);
        }else return String.valueOf(time);
    }

    /**
     * Counts rows from 1 until the count equals place; fewer rows, a non-numeric place or any
     * exception give null.
     */
    private String data(ResultSet r, String place, String data) {
        try {
            int i = 1;
            while(r.next()){
                if(i == Integer.parseInt(place)){
                    String toReturn = r.getString(data);
                    r.close();
                    return toReturn;
                }
                i++;
            }
            r.close();
            return null;
        } catch (Exception ignore) {}
        return null;
    }
}
