/*
 * Cached view of one player: a row of core.DataPlayer keyed by nick, plus a chat prefix and weight
 * read from the LuckPerms SQL tables and a permission list filled from the LuckPerms API. The
 * constructor checks the name, pulls the row into the shared data cursor, copies its columns into
 * fields, then loads the prefix and schedules the permission load five seconds later. Getters read
 * only these cached fields. Setters change the field first and then write the matching column by
 * nick; notify, ping and chat changes also publish JSON messages through the NetworkManager.
 */
package cz.lorvivex.blibs.bungee.cons;

import com.google.gson.JsonObject;

import cz.lorvivex.blibs.bungee.Bungee;
import cz.lorvivex.blibs.bungee.enums.Notify;
import cz.lorvivex.blibs.bungee.enums.Ping;
import cz.lorvivex.blibs.bungee.utils.BungeeLogger;
import cz.lorvivex.blibs.shared.databases.hikari.DatabaseConnection;
import cz.lorvivex.blibs.shared.utils.StringUtils;

import de.myzelyam.api.vanish.BungeeVanishAPI;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.node.Node;
import net.luckperms.api.query.QueryOptions;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class BProxyPlayer {
    private final Bungee plugin;
    private final DatabaseConnection db;
    // Filled on a LuckPerms thread while hasPermission reads it.
    private final List<String> permissions = new CopyOnWriteArrayList<>();
    /**
     * Filled from the comma-separated "ignoring" column and written back in the same form by
     * updateIgnore.
     */
    private final List<String> ignoreList = new ArrayList<>();
    /**
     * Keys absent from this map and the ping map read as on, through getOrDefault in the
     * hasToggled methods.
     */
    private final Map<Notify, Boolean> notify = new HashMap<>();
    private final Map<Ping, Boolean> ping = new HashMap<>();
    /**
     * Positioned on the player's row by pullData; loadData reads columns from it, so it must run
     * only after pullData returned true.
     */
    private ResultSet data = null;
    /**
     * Stays null for a new player or an invalid name, since loadData never runs then.
     */
    private Integer id = null;
    /**
     * Captured once at construction and null if the player was not on the proxy at that moment;
     * getProxiedPlayer falls back to a fresh lookup.
     */
    private final ProxiedPlayer proxiedPlayer;
    private final String playerName;
    /**
     * Stays empty, and weight stays 0, when loadPrefix finds no prefix node or its query fails.
     */
    private String prefix = "";
    private int weight = 0;
    private boolean busy = false;
    private String reply = null;
    private boolean premium = false;
    private boolean staffHide = false;
    private boolean staffChat = false;
    private boolean chat = false;

    public BProxyPlayer(Bungee plugin, String playerName) {
        this.plugin = plugin;
        this.db = plugin.getDatabaseHandler().getCoreDB();
        this.playerName = playerName;
        this.proxiedPlayer = Bungee.getPlugin().getProxy().getPlayer(playerName);
        // Check name validity.
        if(!playerName.matches("\\w{3,16}")) return;
        // For a player with no row, pullData inserts a default row and returns false. This
        // instance then keeps the row's defaults; the prefix and permissions come from LuckPerms
        // and load either way.
        if(pullData()) loadData();
        loadPrefix();
        loadPermissions();
    }

    public boolean pullData() {
        try {
            // get() blocks the calling thread until the asynchronous query finishes.
            data = db.query("SELECT * FROM core.DataPlayer WHERE nick = ?", this.playerName).get();
        } catch(InterruptedException | ExecutionException e) {
            // On failure data stays null, so data.next() below throws a NullPointerException; the
            // catch swallows it, pullData returns false and no default row is inserted.
            BungeeLogger.log("&cSQL: " + e.getMessage());
        }
        try {
            // next() moves the cursor onto the first row, which is what loadData reads.
            if(data.next()) return true;
            else createDefaultProfile();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void createDefaultProfile() {
        // INSERT IGNORE leaves an existing row for this nick untouched, so a repeated call does
        // not fail; every other column takes the table default.
        db.update("INSERT IGNORE INTO core.DataPlayer(nick) VALUES (?)", this.playerName);
    }

    public void loadPrefix() {
        ResultSet rs = null;
        try {
            // The inner query takes the player's "group.*" nodes, keeps the text after the last
            // dot as the group name and picks the one with the lowest SortingID from
            // core.GroupsServer. Groups missing there get a NULL SortingID, which MySQL sorts
            // first in ascending order. The outer query then fetches that group's "prefix.*" node.
            // BINARY makes both joins compare exactly, byte by byte.
            rs = db.query(
                "SELECT permission FROM permise.luckperms_group_permissions WHERE name = (" +
                "  SELECT SUBSTRING_INDEX(permission,'.',-1) FROM permise.luckperms_players" +
                "    INNER JOIN permise.luckperms_user_permissions ON BINARY permise.luckperms_players.uuid = BINARY permise.luckperms_user_permissions.uuid" +
                "    LEFT JOIN core.GroupsServer ON BINARY permise.luckperms_user_permissions.permission = BINARY core.GroupsServer.Perm" +
                "  WHERE username = ? AND permission LIKE 'group.%' " +
                " ORDER BY SortingID ASC LIMIT 1) AND permission LIKE 'prefix.%'", this.playerName).get();
        } catch(InterruptedException | ExecutionException e) {
            BungeeLogger.log("&cSQL: " + e.getMessage());
            // Returns with prefix "" and weight 0.
            return;
        }
        try {
            // Only the first returned prefix node is used.
            if(rs.next()) {
                this.prefix = rs.getString("permission");
                this.weight = Integer.parseInt(prefix.split("\\.", 3)[1]);
                this.prefix = prefix.split("\\.", 3)[2];
                // The literal "\\." is a backslash followed by a dot, so an escaped "a\.b" becomes
                // "a.b".
                this.prefix = prefix.replace("\\.", ".");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void sendWelcome() {
        plugin.getProxy().getScheduler().runAsync(this.plugin, () -> {
            ProxiedPlayer p = this.plugin.getProxy().getPlayer(this.playerName);
            // The Auth.Welcome line is sent before Auth.Footer, with the player name passed to
            // StringUtils.parseArgs for both; the player is looked up again inside the async task.
            p.sendMessage(StringUtils.cc(StringUtils.parseArgs(this.plugin.getCfg().getString("Auth.Welcome"),
                this.playerName)));
            p.sendMessage(StringUtils.cc(StringUtils.parseArgs(this.plugin.getCfg().getString("Auth.Footer"), this.playerName)));
        });
    }

    public void loadPermissions() {
        LuckPerms lp = LuckPermsProvider.get();
        // Until this delayed task and the LuckPerms load finish, the list is empty, so
        // hasPermission returns false for the first five seconds or so.
        plugin.getProxy().getScheduler().schedule(this.plugin, () -> {
            List<String> nonPermissions = new ArrayList<>();
            // The callback runs when LuckPerms completes the load; its true result is never read.
            lp.getUserManager().loadUser(this.getUUID()).thenApply(user -> {
                for(Node node : user.resolveInheritedNodes(QueryOptions.nonContextual())) {
                    if(node.getValue()) {
                        // Granted keys are added once each; denied keys go to a local list, also
                        // without duplicates.
                        if(!this.permissions.contains(node.getKey())) {
                            this.permissions.add(node.getKey());
                        }
                    } else {
                        if(!nonPermissions.contains((node.getKey()))) {
                            nonPermissions.add(node.getKey());
                        }
                    }
                }
                // Denied nodes are removed once the user has been loaded.
                for(String perm : nonPermissions) {
                    // Runs after all nodes are collected, so a key both granted and denied among
                    // the inherited nodes ends up absent.
                    permissions.remove(perm);
                }
                return true;
            });
        }, 5, TimeUnit.SECONDS);
    }

    public void loadData() {
        try {
            // Flags are stored as integers where 1 means on. A missing column throws, which skips
            // every later assignment while keeping the earlier ones.
            id = data.getInt("id");
            busy = data.getInt("busy") == 1;
            reply = data.getString("reply");
            premium = data.getInt("premium") == 1;
            chat = data.getInt("toggledChat") == 1;
            staffHide = data.getInt("staffHide") == 1;
            staffChat = data.getInt("staffChat") == 1;
            if(data.getString("ignoring") != null) {
                // "a,b,c" becomes [a, b, c]; an empty string gives one empty-string entry.
                ignoreList.addAll(Arrays.asList(data.getString("ignoring").split(",")));
            }
            notify.put(Notify.BJ, data.getInt("notifyBJ") == 1);
            notify.put(Notify.TS, data.getInt("notifyTS") == 1);
            notify.put(Notify.BR, data.getInt("notifyBR") == 1);
            notify.put(Notify.R, data.getInt("notifyR") == 1);
            notify.put(Notify.SC, data.getInt("notifySC") == 1);
            notify.put(Notify.U, data.getInt("notifyU") == 1);
            notify.put(Notify.V, data.getInt("notifyV") == 1);
            notify.put(Notify.B, data.getInt("notifyB") == 1);
            notify.put(Notify.ACB, data.getInt("notifyACB") == 1);
            notify.put(Notify.C, data.getInt("notifyC") == 1);
            notify.put(Notify.E, data.getInt("notifyE") == 1);
            notify.put(Notify.CHA, data.getInt("notifyCHA") == 1);
            ping.put(Ping.A, data.getInt("pingA") == 1);
            ping.put(Ping.BR, data.getInt("pingBR") == 1);
            ping.put(Ping.E, data.getInt("pingE") == 1);
            ping.put(Ping.PM, data.getInt("pingPM") == 1);
            ping.put(Ping.R, data.getInt("pingR") == 1);
            ping.put(Ping.CHA, data.getInt("pingCHA") == 1);
            ping.put(Ping.CHP, data.getInt("pingCHP") == 1);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public Integer getId() {
        return id;
    }

    public ProxiedPlayer getPlayer() {
        return this.plugin.getProxy().getPlayer(this.playerName);
    }

    public String getPlayerName() {
        return playerName;
    }

    public boolean hasToggledBusy() {
        return busy;
    }

    public void toggleBusy(boolean bool) {
        busy = bool;
        // Flag columns are written as the strings "1" or "0", in the same way by every setter
        // below.
        db.update("UPDATE core.DataPlayer SET busy = ? WHERE nick = ?", busy ? "1" : "0", this.playerName);
    }

    public String getReply() {
        return reply;
    }

    public void setReply(ProxiedPlayer proxiedPlayer) {
        setReply(proxiedPlayer.getName());
    }

    public void setReply(String playerName) {
        reply = playerName;
        db.update("UPDATE core.DataPlayer SET reply = ? WHERE nick = ?", this.reply, this.playerName);
    }

    public boolean hasToggledPremium() {
        return premium;
    }

    public boolean hasToggledStaffChat() {
        return staffChat;
    }

    public void toggleStaffChat(boolean bool) {
        this.staffChat = bool;
        // The getter is read after the assignment, so the new value is written.
        db.update("UPDATE core.DataPlayer SET staffChat = ? WHERE nick = ?", hasToggledStaffChat() ? "1" : "0", playerName);
    }

    public boolean isHiddenFromStaff() {
        return staffHide;
    }

    public void setStaffHide(boolean hidden) {
        staffHide = hidden;
        db.update("UPDATE core.DataPlayer SET staffHide = ? WHERE nick = ?", staffHide ? "1" : "0", playerName);
    }

    public List<String> getIgnoring() {
        // Returns null instead of an empty list, so callers must check for null; otherwise the
        // live internal list is returned.
        if(ignoreList.isEmpty()) return null;
        else return ignoreList;
    }

    public void addIgnoring(ProxiedPlayer proxiedPlayer) {
        addIgnoring(proxiedPlayer.getName());
    }

    public void addIgnoring(String playerName) {
        // No duplicate check: adding a name twice stores it twice, and removeIgnoring removes one
        // occurrence per call.
        ignoreList.add(playerName);
        updateIgnore();
    }

    private void updateIgnore() {
        if(ignoreList.isEmpty()) {
            db.update("UPDATE core.DataPlayer SET ignoring = NULL WHERE nick = ?", playerName);
        } else {
            db.update("UPDATE core.DataPlayer SET ignoring = ? WHERE nick = ?",
                StringUtils.stripBrackets(ignoreList.toString().replace(" ", "")),
                playerName);
        }
    }

    public void removeIgnoring(ProxiedPlayer proxiedPlayer) {
        removeIgnoring(proxiedPlayer.getName());
    }

    public void removeIgnoring(String playerName) {
        ignoreList.remove(playerName);
        updateIgnore();
    }

    public boolean hasToggledNotify(Notify notifyType) {
        // A type never loaded counts as on.
        return notify.getOrDefault(notifyType, true);
    }

    public void toggleNotify(Notify notifyType, boolean bool) {
        toggleNotifyValue(notifyType, bool);
        // Rewrites all notify and ping columns, not only the one changed.
        updateNotify();
        JsonObject message = new JsonObject();
        message.addProperty("playerName", this.playerName);
        message.addProperty("notifyType", notifyType.name());
        // bool is sent as the string "true" or "false".
        message.addProperty("bool", String.valueOf(bool));

        // CHA is the only type also sent to BasicCore-Spigot; every type goes to the "admin"
        // channel.
        if(notifyType == Notify.CHA) {
            this.plugin.getNetworkManager().sendRedisMessage("BasicCore-Spigot", message);
        }

        this.plugin.getNetworkManager().sendRedisMessage("admin", message);
    }

    /**
     * Writes every notify and ping column. A type missing from the maps (a new player's, as
     * loadData never ran) is written as on, as it reads.
     */
    private void updateNotify() {
        db.update(
            "UPDATE core.DataPlayer SET notifyBJ = ?," +
                "notifyTS = ?," +
                "notifyBR = ?," +
                "notifyR = ?," +
                "notifySC = ?," +
                "notifyU = ?," +
                "notifyV = ?," +
                "notifyB = ?," +
                "notifyACB = ?," +
                "notifyC = ?," +
                "notifyE = ?," +
                "notifyCHA = ?," +
                "pingA    = ?," +
                "pingBR = ?," +
                "pingE  = ?," +
                "pingPM = ?," +
                "pingR  = ?," +
                "pingCHA  = ?," +
                "pingCHP  = ? WHERE nick  = ?",
            hasToggledNotify(Notify.BJ) ? "1" : "0",
            hasToggledNotify(Notify.TS) ? "1" : "0",
            hasToggledNotify(Notify.BR) ? "1" : "0",
            hasToggledNotify(Notify.R) ? "1" : "0",
            hasToggledNotify(Notify.SC) ? "1" : "0",
            hasToggledNotify(Notify.U) ? "1" : "0",
            hasToggledNotify(Notify.V) ? "1" : "0",
            hasToggledNotify(Notify.B) ? "1" : "0",
            hasToggledNotify(Notify.ACB) ? "1" : "0",
            hasToggledNotify(Notify.C) ? "1" : "0",
            hasToggledNotify(Notify.E) ? "1" : "0",
            hasToggledNotify(Notify.CHA) ? "1" : "0",
            hasToggledPing(Ping.A) ? "1" : "0",
            hasToggledPing(Ping.BR) ? "1" : "0",
            hasToggledPing(Ping.E) ? "1" : "0",
            hasToggledPing(Ping.PM) ? "1" : "0",
            hasToggledPing(Ping.R) ? "1" : "0",
            hasToggledPing(Ping.CHA) ? "1" : "0",
            hasToggledPing(Ping.CHP) ? "1" : "0",
            playerName
        );
    }

    public void toggleNotifyValue(Notify notifyType, boolean bool) {
        // Changes only the cached map, with no database write or message.
        notify.put(notifyType, bool);
    }

    public boolean hasToggledChat() {
        return this.chat;
    }

    public void toggleChat(boolean bool) {
        toggleChatValue(bool);
        db.update(
            "UPDATE core.DataPlayer SET toggledChat = ? WHERE nick = ?",
            chat ? "1" : "0",
            playerName
        );

        JsonObject message = new JsonObject();
        message.addProperty("type", "notify");
        message.addProperty("player", playerName);
        message.addProperty("chat", String.valueOf(bool));
        // The same message is published on both the "notify" and "BasicCore-Spigot" channels.
        plugin.getNetworkManager().sendRedisMessage("notify", message);
        plugin.getNetworkManager().sendRedisMessage("BasicCore-Spigot", message);
    }

    public void toggleChatValue(boolean bool) {
        this.chat = bool;
    }

    public boolean hasToggledPing(Ping pingType) {
        return ping.getOrDefault(pingType, true);
    }

    public void togglePing(Ping pingType, boolean bool) {
        togglePingValue(pingType, bool);
        // Shares updateNotify with the notify toggles, so the whole notify and ping row is
        // rewritten.
        updateNotify();

        // CHA and CHP send an extra "notify" message (key "ping" or "pingChat") before the general
        // "ping" message, so BasicCore-Spigot receives two messages for them.
        if(pingType == Ping.CHA) {
            JsonObject message = new JsonObject();
            message.addProperty("type", "notify");
            message.addProperty("player", playerName);
            message.addProperty("ping", String.valueOf(bool));
            plugin.getNetworkManager().sendRedisMessage("BasicCore-Spigot", message);
        } else if(pingType == Ping.CHP) {
            JsonObject message = new JsonObject();
            message.addProperty("type", "notify");
            message.addProperty("player", playerName);
            message.addProperty("pingChat", String.valueOf(bool));
            plugin.getNetworkManager().sendRedisMessage("BasicCore-Spigot", message);
        }

        JsonObject message = new JsonObject();
        message.addProperty("type", "ping");
        message.addProperty("player", playerName);
        message.addProperty("pingType", pingType.name());
        message.addProperty("value", String.valueOf(bool));
        plugin.getNetworkManager().sendRedisMessage("BasicCore-Spigot", message);
    }

    public void togglePingValue(Ping pingType, boolean bool) {
        // Changes only the cached map, with no database write or message.
        ping.put(pingType, bool);
    }

    public String getPrefix() {
        return prefix;
    }

    public ProxiedPlayer getProxiedPlayer() {
        // The instance captured at construction wins; only when it was null is the player looked
        // up by name on each call.
        if(proxiedPlayer != null) return proxiedPlayer;
        else return plugin.getProxy().getPlayer(playerName);
    }

    public UUID getUUID() {
        // Asked from PlayerManager on every call; the UUID is not cached here.
        return this.plugin.getPlayerManager().getUuidFromName(this.playerName);
    }

    public List<String> getPermissions() {
        // Returns the live list; iterating it while the loader adds gives a snapshot of the list
        // at that moment.
        return permissions;
    }

    public boolean hasPermission(String permission) {
        // The exact "*" key grants everything before the containsIgnoreCase lookup.
        if(permissions.contains("*")) return true;
        return StringUtils.containsIgnoreCase(permissions, permission);
    }

    public boolean hasPermissionIgnoreStar(String permission) {
        // Skips the "*" shortcut, so a holder of "*" gets true only if the node itself is listed.
        return StringUtils.containsIgnoreCase(permissions, permission);
    }

    public boolean isVanished() {
        // The presence of PremiumVanish is detected by searching the string form of the plugin
        // list, and its API is called only when it is found.
        boolean premiumVanish = plugin.getProxy().getPluginManager().getPlugins().toString().contains("PremiumVanish");

        if(premiumVanish) {
            return BungeeVanishAPI.getInvisiblePlayers().contains(this.getUUID());
        } else {
            return false;
        }
    }

    public int getWeight() {
        // Taken from the middle part of the prefix node; 0 when there is none.
        return weight;
    }
}
