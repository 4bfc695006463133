/*
 * Starts the Discord and TeamSpeak bots from the bots and modules configuration, keeps both
 * managers for other classes, and shuts them down again. loadBots always builds both managers. For
 * each service enabled in the modules config it then clears that service's pending link codes and
 * connects, and only after a successful connect does it register commands, listeners, caches and
 * group sync. It then sends the startup webhook, registers both in-game commands and schedules a
 * repeating async NetworkStatusUpdater that reaches the bots through the getters here. disable
 * must run after loadBots, because it uses the fields loadBots assigns.
 */
package cz.lorvivex.blibs.spigot.bots;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.BLibsAPI;
import cz.lorvivex.blibs.spigot.BLibsModules;
import cz.lorvivex.blibs.spigot.bots.discord.DiscordCommand;
import cz.lorvivex.blibs.spigot.bots.discord.DiscordManager;
import cz.lorvivex.blibs.spigot.bots.discord.bot.Commands.DiscordClearGroupCommand;
import cz.lorvivex.blibs.spigot.bots.discord.bot.Commands.DiscordLinkCommand;
import cz.lorvivex.blibs.spigot.bots.discord.bot.Commands.DiscordPingCommand;
import cz.lorvivex.blibs.spigot.bots.discord.bot.Commands.DiscordUnLinkCommand;
import cz.lorvivex.blibs.spigot.bots.teamspeak.TeamSpeakCommand;
import cz.lorvivex.blibs.spigot.bots.teamspeak.TeamSpeakManager;
import cz.lorvivex.blibs.spigot.bots.teamspeak.bot.Command.TeamSpeakLinkCommand;
import cz.lorvivex.blibs.spigot.bots.teamspeak.bot.Command.TeamSpeakUnLinkCommand;
import cz.lorvivex.blibs.spigot.bots.teamspeak.bot.TeamSpeakListener;

import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageChannel;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

import org.bukkit.Bukkit;

/**
 * Passed as this to the managers, commands and listener built in loadBots, so they all share one
 * instance.
 */
public class LoadBots {
    //===================================================Global
    private DiscordManager discordManager;
    /**
     * Both managers are created in loadBots even when their service is disabled, so after loadBots
     * neither field is null.
     */
    private TeamSpeakManager teamSpeakManager;

    //===================================================Methods
    public void loadBots(BLibs plugin, BLibsAPI api, BLibsModules modules){
        //Init connectors
        discordManager = new DiscordManager(plugin, api, modules, this, modules.getBots().getString("Linkers.Discord.Settings.Token", ""), modules.getBots().getString("Linkers.Discord.Settings.Prefix", ""));

        // A missing key reads as false, leaving the bot off; the pending dc link codes are deleted
        // before the connect attempt, even if that attempt then fails.
        if(modules.getModules().getBoolean("Linkers.Discord.Enabled")) {
            //Clear pending link codes
                api.getDatabaseHandler().getCoreDB().update("DELETE FROM core.LinkCodes WHERE service = ?", "dc");
            //Status message
                Bukkit.getServer().getConsoleSender().sendMessage("§a - Launching discord bot..");
            //Launch Bot
                if (discordManager.getInterface().connect()) {
                    //Set action bot commands
                    discordManager.getInterface().addCommand(new DiscordPingCommand());
                    // Commands are added only after connect() returned true, and the link commands
                    // receive this instance.
                    discordManager.getInterface().addCommand(new DiscordLinkCommand(plugin, api, this));
                    discordManager.getInterface().addCommand(new DiscordUnLinkCommand(api, this));
                    discordManager.getInterface().addCommand(new DiscordClearGroupCommand());
                    // Returns false without acting for other event types, other channels, bot
                    // authors and the three allowed commands; any other message in the link
                    // channel is deleted and true is returned.
                    discordManager.getInterface().addEvent((e) -> {
                        //Set action bot event listeners
                        if (e instanceof MessageReceivedEvent) {
                            MessageReceivedEvent event = (MessageReceivedEvent) e;
                            MessageChannel channel = event.getChannel();
                            Message message = event.getMessage();
                            String[] mArgs = message.getContentRaw().split(" ");

                            if (channel.getIdLong() != discordManager.getInterface().getLinkChannelID())
                                return false;

                            if (message.getAuthor().isBot())
                                return false;

                            // The first word is matched case-insensitively: ".LINK 1234" gives
                            // mArgs[0] ".LINK" and is kept, while "hello there" falls through to
                            // the delete below.
                            if (mArgs[0].equalsIgnoreCase(".link")) {
                                return false;
                            }

                            if (mArgs[0].equalsIgnoreCase(".unlink")) {
                                return false;
                            }

                            if (mArgs[0].equalsIgnoreCase(".ping")) {
                                return false;
                            }

                            //Delete message
                            event.getMessage().delete().complete();
                            // complete() blocks until the deletion request finishes, so true is
                            // returned only after the message is gone.
                            return true;
                        }else
                            return false;
                    });

                    //Set action bot status
                    discordManager.getInterface().setGame(modules.getBots().getString("Linkers.Discord.Settings.Action"));
                    //Cache roles
                    discordManager.getInterface().loadRoles();
                    //Cache channels
                    discordManager.getInterface().loadChannels();
                    //Start actionbot scheduler
                    discordManager.getInterface().runGroupSync();
                }
        }

        // Built from config values, with blank strings and 0 for missing keys, whether or not
        // TeamSpeak is enabled below.
        teamSpeakManager = new TeamSpeakManager(plugin, api, modules, this, modules.getBots().getString("Linkers.TeamSpeak.Settings.Host", ""), modules.getBots().getInt("Linkers.TeamSpeak.Settings.QueryPort"), modules.getBots().getString("Linkers.TeamSpeak.Settings.User", ""), modules.getBots().getString("Linkers.TeamSpeak.Settings.Password", ""), modules.getBots().getInt("Linkers.TeamSpeak.Settings.ServerID"), modules.getBots().getInt("Linkers.TeamSpeak.Settings.DefaultChannel"), modules.getBots().getString("Linkers.TeamSpeak.Settings.BotName", ""));

        if(modules.getModules().getBoolean("Linkers.TeamSpeak.Enabled")) {
            //Clear pending link codes
            api.getDatabaseHandler().getCoreDB().update("DELETE FROM core.LinkCodes WHERE service = ?", "ts3");
            //Status message
            Bukkit.getServer().getConsoleSender().sendMessage("§a - Launching teamspeak bot..");
            //Launch Bot
            if(teamSpeakManager.getInterface().connect()){
                //Cache roles
                teamSpeakManager.getInterface().loadRoles();
                //Set listeners
                teamSpeakManager.getInterface().registerEvents();
                // Events are registered first, then the listener is added, which receives this
                // instance like the Discord commands do.
                teamSpeakManager.getInterface().addListener(new TeamSpeakListener(plugin,api,modules,this));
                //Set command
                teamSpeakManager.getInterface().addCommand(new TeamSpeakLinkCommand(plugin, api, this));
                teamSpeakManager.getInterface().addCommand(new TeamSpeakUnLinkCommand(api, this));
                //Start actionbot scheduler
                teamSpeakManager.getInterface().runGroupSync();
            }
        }

        // Sent whether or not any bot was enabled or connected, since discordManager is always
        // constructed above.
        discordManager.getWebhook().sendStartup();

        // Both in-game commands are registered regardless of the enabled flags.
        api.getCommandHandler().addCommand(plugin, new DiscordCommand(api));
        api.getCommandHandler().addCommand(plugin, new TeamSpeakCommand(api));

        //Start network status updater
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, new NetworkStatusUpdater(this, api), 100L, 100L);
    }

    public void disable(){
        // The shutdown webhook is sent before either bot disconnects, and each interface is
        // disconnected only when it is not null.
        discordManager.getWebhook().sendShutdown();
        if(teamSpeakManager.getInterface() != null)
            teamSpeakManager.getInterface().disconnect();
        if(discordManager.getInterface() != null)
            discordManager.getInterface().disconnect();
    }

    //===================================================Getter & Setters
    public DiscordManager getDiscordManager() {
        // NetworkStatusUpdater reads both managers through these getters on every run to reach the
        // bot handles.
        return discordManager;
    }
    public TeamSpeakManager getTeamSpeakManager() {
        return teamSpeakManager;
    }
}
