/*
 * Unlinks a verified TeamSpeak client directly in perform, with no separate task. When the client
 * holds the Verify group, it strips every group found in the interface's roles and sub-roles maps,
 * then deletes the client's core.LinkTeamSpeak row by unique id. Otherwise it only replies.
 */
package cz.lorvivex.blibs.spigot.bots.teamspeak.bot.Command;

import com.github.theholywaffle.teamspeak3.TS3Api;
import com.github.theholywaffle.teamspeak3.api.event.TextMessageEvent;

import cz.lorvivex.blibs.spigot.BLibsAPI;
import cz.lorvivex.blibs.spigot.bots.LoadBots;

public class TeamSpeakUnLinkCommand implements TeamSpeakCommandI {

    private final BLibsAPI api;
    private final LoadBots module;

    public TeamSpeakUnLinkCommand(BLibsAPI api, LoadBots module) {
        this.api = api;
        this.module = module;
    }

    @Override
    public String getLabel() {
        return ".unlink";
    }

    @Override
    public void perform(TextMessageEvent e, TS3Api bot) {
        if(bot.getClientInfo(e.getInvokerId()).isInServerGroup(module.getTeamSpeakManager().getInterface().getRoles().get("Verify"))) {
            // The success reply is sent before any group is removed, so it goes out even if a
            // later call fails.
            bot.sendPrivateMessage(e.getInvokerId(), "Tvůj účet byl úspěšně odpojen od serveru!");

            // Verify is one of the roles values, so this loop also removes it; client info is
            // fetched again for each test.
            for(Integer role : module.getTeamSpeakManager().getInterface().getRoles().values()) {
                if(bot.getClientInfo(e.getInvokerId()).isInServerGroup(role)) {
                    bot.removeClientFromServerGroup(role, bot.getClientInfo(e.getInvokerId()).getDatabaseId());
                }
            }

            // Sub-roles map each name to a further map, and every group id in it is checked.
            for(String role : module.getTeamSpeakManager().getInterface().getSubRoles().keySet()) {
                for(Integer id : module.getTeamSpeakManager().getInterface().getSubRoles().get(role).values()) {
                    if(bot.getClientInfo(e.getInvokerId()).isInServerGroup(id)) {
                        bot.removeClientFromServerGroup(id, bot.getClientInfo(e.getInvokerId()).getDatabaseId());
                    }
                }
            }

            api.getDatabaseHandler().getCoreDB().update("DELETE FROM core.LinkTeamSpeak WHERE uuid = ?", e.getInvokerUniqueId());
        } else {
            bot.sendPrivateMessage(e.getInvokerId(), "Tvůj účet není propojen. Pro propojeni si přečti místnost #XX");
        }
    }
}
