/*
 * Holds the TeamSpeak bot. The bot is built only when the bots config flag
 * Linkers.TeamSpeak.Enabled is true; otherwise the field is null.
 */
package cz.lorvivex.blibs.spigot.bots.teamspeak;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.BLibsAPI;
import cz.lorvivex.blibs.spigot.BLibsModules;
import cz.lorvivex.blibs.spigot.bots.LoadBots;
import cz.lorvivex.blibs.spigot.bots.teamspeak.bot.TeamSpeakBot;

public class TeamSpeakManager {
    /**
     * Stays null when the feature is disabled, so callers of getInterface must check for null
     * before use.
     */
    public final TeamSpeakBot teamSpeakBot;

    public TeamSpeakManager(BLibs plugin, BLibsAPI api, BLibsModules module, LoadBots bots, String host, Integer queryPort, String user, String password, Integer serverID, Integer defaultChannel, String botname) {
        if (module.getBots().getBoolean("Linkers.TeamSpeak.Enabled")) {
            this.teamSpeakBot = new TeamSpeakBot(plugin, api, module, bots, host, queryPort, user, password, serverID, defaultChannel, botname);
        } else {
            this.teamSpeakBot = null;
        }
    }

    public TeamSpeakBot getInterface() {
        return this.teamSpeakBot;
    }
}
