/*
 * Listener that may hold all pre-logins closed for a set time after it is built, taking the
 * modification time of server.properties as the last shutdown. Its bypass list is AccessManager's
 * live whitelist, so later whitelist changes apply at once.
 */
package cz.lorvivex.blibs.spigot.modules.access;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.BLibsModules;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

/**
 * Blocks logins for Duration seconds after startup when server.properties was modified less than
 * LoadTime seconds ago. The bypass list holds lower-cased names, so a name matches in any case.
 */
public class StartupMaintenanceManager implements Listener {

    private final List<String> bypass;
    private final String kickMessage;
    /**
     * Volatile because a scheduled task changes it on the main thread while pre-login events read
     * it on async threads.
     */
    private volatile boolean allowJoin = true;

    public StartupMaintenanceManager(BLibs plugin, BLibsModules module) {
        this.bypass = module.getAccessManager().getWhitelistedUsers();
        this.kickMessage = module.getModules().getStringCC("Access.StartupMaintenance.KickMessage");

        long lastShutdown = getLastShutdown();

        // Integer division truncates to whole seconds: with LoadTime 30 and the file modified 12.9
        // s ago, 12 < 30 blocks joins, and Duration 60 schedules reopening after 1200 ticks.
        if ((System.currentTimeMillis() - lastShutdown) / 1000 < module.getModules().getInt("Access.StartupMaintenance.LoadTime")) {
            allowJoin = false;
            Bukkit.getScheduler().runTaskLater(plugin, () -> allowJoin = true, module.getModules().getInt("Access.StartupMaintenance.Duration") * 20L);
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerConnect(AsyncPlayerPreLoginEvent e) {
        // Name is lower-cased to match the stored bypass entries.
        if (allowJoin || bypass.contains(e.getName().toLowerCase())) return;
        e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, kickMessage);
    }

    public long getLastShutdown() {
        File file = new File("server.properties");
        if (file.exists()) {
            return file.lastModified();
        }
        // A missing file gives 0, so the elapsed time is huge and joins stay open.
        return 0;
    }

    public boolean allowJoin() {
        return allowJoin;
    }

    public List<String> getBypass() {
        return bypass;
    }

    public String getKickMessage() {
        return kickMessage;
    }

    public void disable() {
        // Opens joins at once; the scheduled task still runs later and sets the same value.
        allowJoin = true;
    }
}
