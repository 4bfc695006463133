package cz.lorvivex.blibs.spigot.bots;

import com.github.theholywaffle.teamspeak3.TS3Api;
import com.tjplaysnow.discord.object.Bot;

import cz.lorvivex.blibs.spigot.BLibsAPI;

import net.dv8tion.jda.api.JDA;

/**
 * Started by LoadBots off the main thread every 100 ticks, about 5 s at 20 TPS. Writes member
 * counts to core.DataNetwork.
 */
public class NetworkStatusUpdater implements Runnable{
    private final LoadBots bots;
    private final BLibsAPI api;
    
    /**
     * For a disabled service, its count is zeroed once per updater instance, not on every run.
     */
    private Boolean dcReset = true, tsReset = true;
    
    public NetworkStatusUpdater(LoadBots bots, BLibsAPI api){
        this.bots = bots;
        this.api = api;
    }

    @Override
    public void run() {
        //Check teamspeak enabled
        if(api.getModules().getModules().getBoolean("Linkers.TeamSpeak.Enabled")) {
            TS3Api bot = bots.getTeamSpeakManager().getInterface().getBot();

            // Stays 0 when the bot is not connected, so the row is still updated.
            int tsPlayers = 0;

            //Check if bot can communicate and get clients count else return 0
            if(bot != null)
                tsPlayers = bot.getClients().size();

            // The upsert keeps a single row per service key.
            api.getDatabaseHandler().getCoreDB().update(
                "INSERT INTO core.DataNetwork VALUES('ts',"+tsPlayers+") "+
                "ON DUPLICATE KEY UPDATE value = "+tsPlayers
            );
        }else if(tsReset){
            api.getDatabaseHandler().getCoreDB().update(
                "INSERT INTO core.DataNetwork VALUES('ts',0) ON DUPLICATE KEY UPDATE value = 0"
            );
            tsReset = false;
        }
        
        //Check discord enabled
        if(api.getModules().getModules().getBoolean("Linkers.Discord.Enabled")) {
            Bot bot = bots.getDiscordManager().getInterface().getBot();

            int dcPlayers = 0;

            //Check if bot is online from jda and return members size else 0
            if (bot != null) {
                JDA botJDA = bot.getBot();
                // The bot object can exist without a JDA instance or the guild, and the count then stays 0.
                if(botJDA != null && botJDA.getGuildById("316544770761687041") != null)
                    dcPlayers = botJDA.getGuildById("316544770761687041").getMembers().size();

            }
            api.getDatabaseHandler().getCoreDB().update(
                "INSERT INTO core.DataNetwork VALUES('dc',"+dcPlayers+") "+
                "ON DUPLICATE KEY UPDATE value = "+dcPlayers
            );
        }else if(dcReset){
            api.getDatabaseHandler().getCoreDB().update(
                "INSERT INTO core.DataNetwork VALUES('dc',0) ON DUPLICATE KEY UPDATE value = 0"
            );
            dcReset = false;
        }
    }
}
