/*
 * Handles TeamSpeak events for the bot: channel moves into two configured rooms, and private text
 * that starts with a registered command label. Work is handed to asynchronous Bukkit tasks so the
 * TeamSpeak event thread does not run blocking query calls itself. The remaining event callbacks
 * do nothing.
 */
package cz.lorvivex.blibs.spigot.bots.teamspeak.bot;

import com.github.theholywaffle.teamspeak3.TS3Api;
import com.github.theholywaffle.teamspeak3.api.event.ChannelCreateEvent;
import com.github.theholywaffle.teamspeak3.api.event.ChannelDeletedEvent;
import com.github.theholywaffle.teamspeak3.api.event.ChannelDescriptionEditedEvent;
import com.github.theholywaffle.teamspeak3.api.event.ChannelEditedEvent;
import com.github.theholywaffle.teamspeak3.api.event.ChannelMovedEvent;
import com.github.theholywaffle.teamspeak3.api.event.ChannelPasswordChangedEvent;
import com.github.theholywaffle.teamspeak3.api.event.ClientJoinEvent;
import com.github.theholywaffle.teamspeak3.api.event.ClientLeaveEvent;
import com.github.theholywaffle.teamspeak3.api.event.ClientMovedEvent;
import com.github.theholywaffle.teamspeak3.api.event.PrivilegeKeyUsedEvent;
import com.github.theholywaffle.teamspeak3.api.event.ServerEditedEvent;
import com.github.theholywaffle.teamspeak3.api.event.TS3Listener;
import com.github.theholywaffle.teamspeak3.api.event.TextMessageEvent;
import com.github.theholywaffle.teamspeak3.api.wrapper.ClientInfo;
import com.google.gson.JsonObject;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.BLibsAPI;
import cz.lorvivex.blibs.spigot.BLibsModules;
import cz.lorvivex.blibs.spigot.bots.LoadBots;
import cz.lorvivex.blibs.spigot.bots.teamspeak.bot.Command.TeamSpeakCommandI;

import org.bukkit.scheduler.BukkitRunnable;

public class TeamSpeakListener implements TS3Listener {

    private final BLibs plugin;
    private final BLibsAPI api;
    private final LoadBots bots;

    /**
     * Channel ids are read from config once, in the constructor, so changes to those keys only
     * apply to a new listener.
     */
    private final Integer waitingRoom;
    private final Integer linkRoom;

    public TeamSpeakListener(BLibs plugin, BLibsAPI api, BLibsModules module, LoadBots bots) {
        this.plugin = plugin;
        this.api = api;
        this.bots = bots;
        this.waitingRoom = module.getBots().getInt("Linkers.TeamSpeak.Settings.WaitingChannel");
        this.linkRoom = module.getBots().getInt("Linkers.TeamSpeak.Settings.LinkChannel");
    }

    @Override
    public void onClientJoin(ClientJoinEvent e) {

    }

    @Override
    public void onClientLeave(ClientLeaveEvent e) {

    }

    @Override
    public void onClientMoved(ClientMovedEvent e) {
        // Query calls run on an async Bukkit task. Client info is fetched by the client id from
        // the event, so if the client has left before the task runs, the lookup happens after that
        // departure.
        new BukkitRunnable() {
           @Override
           public void run() {
               final int cid = e.getClientId();
               ClientInfo c = bots.getTeamSpeakManager().getInterface().getBot().getClientInfo(cid);
               // Entering the waiting room publishes the client's nickname as the ts3 property on
               // the Redis channel BasicCore-Spigot, then sends a private greeting that points to
               // the room's description.
               if (e.getTargetChannelId() == waitingRoom) {
                   JsonObject json = new JsonObject();
                   json.addProperty("ts3", c.getNickname());
                   api.getRedisHandler().publish("BasicCore-Spigot", json);
                   bots.getTeamSpeakManager().getInterface().getBot().sendPrivateMessage(e.getClientId(), "Ahoj " + bots.getTeamSpeakManager().getInterface().getBot().getClientInfo(e.getClientId()).getNickname() + ". Dodržuj prosím postup při řešení problému, který najdeš v descriptionu této místnosti.");
               }
               // Entering the link room sends a private message that lists the .link and .unlink
               // commands.
               if (e.getTargetChannelId() == linkRoom) {
                   bots.getTeamSpeakManager().getInterface().getBot().sendPrivateMessage(e.getClientId(), "Ahoj " + bots.getTeamSpeakManager().getInterface().getBot().getClientInfo(e.getClientId()).getNickname() + ", rád tě vidím. Zde mi můžes posílat příkazy vypsány níže.\n\nDostupné příkazy:\n - .link - Použij v případě, že chceš propojit svůj účet s minecraftem\n - .unlink - Použij v případě, že chceš oddělit svůj teamspeak od minecraftu");
               }
           }
       }.runTaskAsynchronously(plugin);
    }

    @Override
    public void onServerEdit(ServerEditedEvent e) {

    }

    @Override
    public void onChannelEdit(ChannelEditedEvent e) {

    }

    @Override
    public void onChannelDescriptionChanged(ChannelDescriptionEditedEvent e) {

    }

    @Override
    public void onChannelCreate(ChannelCreateEvent e) {

    }

    @Override
    public void onChannelDeleted(ChannelDeletedEvent e) {

    }

    @Override
    public void onChannelMoved(ChannelMovedEvent e) {

    }

    @Override
    public void onChannelPasswordChanged(ChannelPasswordChangedEvent e) {

    }

    @Override
    public void onPrivilegeKeyUsed(PrivilegeKeyUsedEvent e) {

    }

    @Override
    public void onTextMessage(TextMessageEvent e) {
        String message = e.getMessage();
        // Only the first space-separated word is matched against labels; the rest of the text is
        // left for the command to read from the event.
        String[] args = message.split(" ");
        TS3Api bot = bots.getTeamSpeakManager().getInterface().getBot();
        for (TeamSpeakCommandI command : bots.getTeamSpeakManager().getInterface().getCommands()) {
            // Labels are compared without regard to case, and each matching command gets its own
            // async task, so two commands with the same label both run.
            if (args[0].equalsIgnoreCase(command.getLabel())) {
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        command.perform(e, bot);
                    }
                }.runTaskAsynchronously(plugin);
            }
        }
    }
}
