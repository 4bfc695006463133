/*
 * Repeating task that walks every client on the TeamSpeak server and calls TeamSpeakBot.check for
 * those in the Verify group. It returns early when the manager or the core database is
 * unavailable, and it skips query and other non-regular clients.
 */
package cz.lorvivex.blibs.spigot.bots.teamspeak.bot;

import com.github.theholywaffle.teamspeak3.TS3Api;
import com.github.theholywaffle.teamspeak3.api.wrapper.Client;

import cz.lorvivex.blibs.spigot.BLibsAPI;
import cz.lorvivex.blibs.spigot.bots.LoadBots;
import cz.lorvivex.blibs.spigot.bots.teamspeak.TeamSpeakManager;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

public class TeamSpeakGroupSync extends BukkitRunnable {

    private final BLibsAPI api;
    private final LoadBots module;

    public TeamSpeakGroupSync(BLibsAPI api, LoadBots module) {
        this.api = api;
        this.module = module;
    }

    @Override
    public void run() {
        TeamSpeakManager teamSpeakManager = module.getTeamSpeakManager();
        // The API is read from the manager each run, so a reconnect that replaces the bot is used
        // on the next run.
        TS3Api bot = module.getTeamSpeakManager().getInterface().getBot();
        Bukkit.getConsoleSender().sendMessage(" ");
        for (Client c : bot.getClients()) {
            final String uuid = c.getUniqueIdentifier();
            final Integer dbId = c.getDatabaseId();
            // These checks sit inside the loop, so the first client ends the whole run when the
            // manager or the core database is missing.
            if (teamSpeakManager == null) {
                return;
            }
            if (api.getDatabaseHandler().getCoreDB() == null) {
                return;
            }
            if (!c.isRegularClient()) {
                continue;
            }
            if (c.isServerQueryClient()) {
                continue;
            }
            // Only clients holding the Verify server group are synced; the group id comes from the
            // single role named Verify.
            if (c.isInServerGroup(teamSpeakManager.getInterface().getRoles().get("Verify"))) {
                teamSpeakManager.getInterface().check(bot, uuid, dbId);
            }
        }
    }
}
