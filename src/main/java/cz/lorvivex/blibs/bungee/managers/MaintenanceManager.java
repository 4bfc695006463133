/*
 * Holds the proxy's maintenance flag and a whitelist of names. The whitelist comes from the
 * Maintenance.Whitelisted config list and lives only in memory. The flag is read from the "proxy"
 * row of core.DataServer when the object is built, and it is written back to that row on every
 * setStatus.
 */
package cz.lorvivex.blibs.bungee.managers;

import cz.lorvivex.blibs.bungee.Bungee;
import cz.lorvivex.blibs.bungee.utils.BungeeLogger;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class MaintenanceManager {

    private final Bungee plugin;
    private final List<String> whitelisted = new ArrayList<>();
    /**
     * Stays false until loadStatus finds a row, and it also stays false when the lookup fails.
     */
    private Boolean status = false;

    public MaintenanceManager(Bungee plugin) {
        this.plugin = plugin;
        loadWhitelist();
        loadStatus();
    }

    public void loadWhitelist() {
        // Appends without checking for duplicates, so calling loadWhitelist again without
        // clearWhitelist lists each name twice.
        for (String player : plugin.getCfg().getStringList("Maintenance.Whitelisted"))
            whitelistPlayer(player);
    }

    public void whitelistPlayer(String playerName) {
        whitelisted.add(playerName);
    }

    public List<String> getWhitelisted() {
        // Returns the live list, so changes made by callers alter the whitelist directly.
        return whitelisted;
    }

    public void clearWhitelist() {
        whitelisted.clear();
    }

    public void loadStatus() {
        ResultSet rs;
        try {
            // The get() call blocks the calling thread until the query result is ready.
            rs = plugin.getDatabaseHandler().getCoreDB().query("SELECT * FROM core.DataServer WHERE server = ?", "proxy").get();
        } catch (InterruptedException | ExecutionException e) {
            BungeeLogger.log("SQL: &cError while loading maintenance status!");
            return;
        }
        try {
            if (rs.next()) {
                // A maintenance value of 1 means on, and any other number, such as 0 or 2, means
                // off.
                status = rs.getInt("maintenance") == 1;
                rs.close();
                return;
            }
            rs.close();
        } catch (Exception e) {
            // An error while reading the row falls through to the insert below, the same way an
            // empty result does.
            e.printStackTrace();
        }
        // No usable row for the proxy, create it
        plugin.getDatabaseHandler().getCoreDB().update("INSERT INTO core.DataServer (server) VALUES (?)", "proxy");
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
        // Stores the flag as 1 or 0, matching how loadStatus reads it back.
        plugin.getDatabaseHandler().getCoreDB().update("UPDATE core.DataServer SET maintenance = ? WHERE server = ?", status ? 1 : 0, "proxy");
    }
}
