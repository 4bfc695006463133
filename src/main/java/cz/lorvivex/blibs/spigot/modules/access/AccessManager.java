/*
 * Holds this server's whitelist and maintenance flags and its list of whitelisted names, mirrored
 * in the core.DataServer and core.Access tables. The constructor registers the join listener, the
 * vanilla command listener and the /access command handler, then loads the flags in an async
 * callback, so both read false until that callback finishes. The toggle methods set both flags at
 * once, so after any toggle at most one of them is true. Names are added and removed in lower
 * case, while isWhitelisted matches exactly, so callers lower-case before checking.
 * saveWhitelistedUsers writes the list back as one comma-separated column that
 * loadUsersToWhitelist splits again.
 */
package cz.lorvivex.blibs.spigot.modules.access;

import cz.lorvivex.blibs.shared.databases.hikari.DatabaseConnection;
import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.BLibsAPI;
import cz.lorvivex.blibs.spigot.BLibsModules;
import cz.lorvivex.blibs.spigot.modules.access.listeners.AccessJoinListener;
import cz.lorvivex.blibs.spigot.modules.access.listeners.AccessVanillaCommandListener;
import cz.lorvivex.blibs.spigot.utils.RefBukkit;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.scheduler.BukkitRunnable;

public class AccessManager {

    private final BLibs plugin;
    /**
     * Copy-on-write because async database callbacks, commands and StartupMaintenanceManager,
     * which keeps this same reference, all read or change it.
     */
    private final List<String> whitelistedUsers = new CopyOnWriteArrayList<>();
    private final String serverName;
    private final DatabaseConnection coreDB;
    private boolean whitelist = false;
    private boolean maintenance = false;

    public AccessManager(BLibs plugin, BLibsAPI api, BLibsModules module) {
        this.plugin = plugin;

        this.coreDB = api.getDatabaseHandler().getCoreDB();
        Server server = Bukkit.getServer();
        // Key for every row read or written in both tables.
        this.serverName = RefBukkit.getServerName();
        // Read here, on the constructing thread, so the async callback below only uses the
        // captured value.
        int serverMaxPlayers = server.getMaxPlayers();

        api.getListenerHandler().addListener(plugin, new AccessJoinListener(module));
        api.getListenerHandler().addListener(plugin, new AccessVanillaCommandListener(module));
        api.getCommandHandler().addCommand(plugin, new AccessCommandHandler(module));

        //
        // Load the stored access state, or register this server if it is not known yet.
        //
        coreDB.query("SELECT * FROM core.DataServer WHERE server = ?", this.serverName).thenAcceptAsync(rs -> {
            try {
                if(rs.next()) {
                    // Only a stored 1 turns a flag on; any other number leaves it off.
                    this.whitelist = rs.getInt("whitelist") == 1;
                    this.maintenance = rs.getInt("maintenance") == 1;
                    String serverIp = rs.getString("ip");
                    int serverPort = rs.getInt("port");
                    // Writes back the ip and port just read from the row, so the stored address is
                    // kept and only maxPlayers changes.
                    coreDB.update("UPDATE core.DataServer SET maxPlayers = ?, ip = ?, port = ? WHERE server = ?", serverMaxPlayers, serverIp, serverPort, serverName);
                } else {
                    this.whitelist = false;
                    this.maintenance = false;
                    // A server with no row is registered with its live IP and port; the insert
                    // sets no flag columns.
                    String serverIp = server.getIp();
                    int serverPort = server.getPort();
                    coreDB.update("INSERT INTO core.DataServer(server, maxPlayers, ip, port) VALUES (?, ?, ?, ?)", serverName, serverMaxPlayers, serverIp, serverPort);
                }
            } catch (Exception e) {
                // On failure the error is only printed and the flags keep whatever they held
                // before.
                e.printStackTrace();
            }
        });
    }

    /**
     * Both branches clear the whitelist flag, so enabling maintenance switches the whitelist off.
     */
    public void toggleMaintenance(boolean bool) {
        if (bool) {
            this.whitelist = false;
            this.maintenance = true;
            coreDB.update("UPDATE core.DataServer SET whitelist = 0, maintenance = 1 WHERE server = ?", this.serverName);

        } else {
            this.whitelist = false;
            this.maintenance = false;
            coreDB.update("UPDATE core.DataServer SET whitelist = 0, maintenance = 0 WHERE server = ?", this.serverName);
        }
    }

    /**
     * Both branches clear the maintenance flag, so enabling the whitelist switches maintenance
     * off.
     */
    public void toggleWhitelist(boolean bool) {
        if (bool) {
            this.whitelist = true;
            this.maintenance = false;
            coreDB.update("UPDATE core.DataServer SET whitelist = 1, maintenance = 0 WHERE server = ?", this.serverName);

        } else {
            this.whitelist = false;
            this.maintenance = false;
            coreDB.update("UPDATE core.DataServer SET whitelist = 0, maintenance = 0 WHERE server = ?", this.serverName);
        }
    }

    public void loadUsersToWhitelist() {
        coreDB.query("SELECT * FROM core.Access WHERE server = ?", RefBukkit.getServerName()).thenAcceptAsync(rs -> {
            try {
                // Clearing first means a missing row or a null column leaves the list empty rather
                // than stale.
                clearWhitelistedUsers();
                if(rs.next()) {
                    if (rs.getString("users") == null) {
                        return;
                    }
                    // Spaces are dropped, so "alice, bob" becomes "alice,bob"; names are not
                    // lower-cased here and are kept as stored.
                    String userList = rs.getString("users").replace(" ", "");
                    if (!userList.isEmpty()) {
                        String[] users = userList.split(",");

                        // Needed because a column holding only "," splits to an empty array, since
                        // split drops trailing empty strings.
                        if (users.length > 0) {
                            whitelistedUsers.addAll(Arrays.asList(users));
                        }
                    }
                } else {
                    // No row yet: one is created holding only the server name, and the list stays
                    // empty.
                    coreDB.update("INSERT INTO core.Access(server) VALUES (?)", RefBukkit.getServerName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void removeUserFromWhitelist(String nick) {
        // Lower-cased to match how names are stored; the change is saved at once.
        whitelistedUsers.remove(nick.toLowerCase());
        saveWhitelistedUsers();
    }

    public void addUserToWhitelist(String nick) {
        whitelistedUsers.add(nick.toLowerCase());
        saveWhitelistedUsers();
    }

    public void clearWhitelistedUsers() {
        whitelistedUsers.clear();
    }

    public boolean isWhitelisted(String playerName) {
        // Exact match with no case folding; stored names are lower-case, so pass a lower-cased
        // name.
        return whitelistedUsers.contains(playerName);
    }

    public void saveWhitelistedUsers() {
        // For a list [alice, bob], toString gives "[alice, bob]", which becomes "[alice,bob]"
        // before stripBrackets is applied.
        String userList = StringUtils.stripBrackets(whitelistedUsers.toString().replace(" ", ""));
        coreDB.update("UPDATE core.Access SET users = ? WHERE server = ?", userList, serverName);
    }

    /**
     * Turns the vanilla whitelist off at once, then 20 ticks later clears the set returned by
     * getWhitelistedPlayers and reloads the whitelist.
     */
    public void disableVanilla() {
        Bukkit.setWhitelist(false);
        new BukkitRunnable() {
            @Override
            public void run() {
                Bukkit.getWhitelistedPlayers().clear();
                Bukkit.reloadWhitelist();
            }
        }.runTaskLater(plugin, 20L);
    }

    public boolean isUnderMaintenance() {
        return maintenance;
    }

    public boolean isUnderWhitelist() {
        return whitelist;
    }

    /**
     * Returns the live list, so holders see every later add, remove and reload.
     */
    public List<String> getWhitelistedUsers() {
        return whitelistedUsers;
    }

    public String getServerName() {
        return serverName;
    }
}
