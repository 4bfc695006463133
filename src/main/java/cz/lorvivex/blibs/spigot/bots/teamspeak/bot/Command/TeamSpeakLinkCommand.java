/*
 * Links a TeamSpeak client to the sender stored with a code in core.LinkCodes. perform moves to a
 * Bukkit async task and looks the code up. For a fresh code and an unverified client it grants the
 * Verify group, writes core.LinkTeamSpeak, drops the sender's codes and calls the interface's
 * check. Replies go out as private messages.
 */
package cz.lorvivex.blibs.spigot.bots.teamspeak.bot.Command;

import com.github.theholywaffle.teamspeak3.TS3Api;
import com.github.theholywaffle.teamspeak3.api.event.TextMessageEvent;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.BLibsAPI;
import cz.lorvivex.blibs.spigot.bots.LoadBots;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.bukkit.scheduler.BukkitRunnable;

public class TeamSpeakLinkCommand implements TeamSpeakCommandI {

    private final BLibs plugin;
    private final BLibsAPI api;
    private final LoadBots module;

    public TeamSpeakLinkCommand(BLibs plugin, BLibsAPI api, LoadBots module) {
        this.plugin = plugin;
        this.api = api;
        this.module = module;

        // Clears every stored ts3 code once, when the command is built, so codes stored before
        // this instance existed cannot be redeemed.
        api.getDatabaseHandler().getCoreDB().update("DELETE FROM core.LinkCodes WHERE service = ?", "ts3");
    }

    @Override
    public String getLabel() {
        return ".link";
    }

    @Override
    public void perform(TextMessageEvent e, TS3Api bot) {

        new BukkitRunnable() {
            @Override
            public void run() {
                String message = e.getMessage();
                String[] args = message.split(" ");

                // Both checks are needed: '.link ' has a space, but split drops the trailing empty
                // token and leaves one element, while '.link abc' gives two elements and passes.
                if(!message.contains(" ") || args.length < 2) {
                    bot.sendPrivateMessage(e.getInvokerId(), "Musíš zadat kód vygenerován na serveru příkazem [B]/tslink[/B]");
                    return;
                }

                String code = args[1];
                // The callback runs later on another thread, after this task has ended, and the
                // lookup matches on the code alone.
                api.getDatabaseHandler().getCoreDB().query("SELECT * FROM core.LinkCodes WHERE code = ?", code).thenAcceptAsync(rs -> {
                    try {
                        if(rs.next()) {
                            Date date = new Date(System.currentTimeMillis());
                            // codes are valid for 30 seconds after generation
                            Date dateTo = DateUtils.addSeconds(rs.getTimestamp("time"), 30);
                            // Example: a code stored at time T is accepted until T+30s, and a
                            // message arriving at T+31s gets the expiry reply.
                            if(date.before(dateTo)) {
                                // An already verified client is told so and nothing is written, so
                                // the code row stays in place.
                                if(bot.getClientInfo(e.getInvokerId()).isInServerGroup(module.getTeamSpeakManager().getInterface().getRoles().get("Verify"))) {
                                    bot.sendPrivateMessage(e.getInvokerId(), "Tvůj účet je již pripojen! Pro odpojení použij [B].unlink[/B]");
                                } else {
                                    bot.addClientToServerGroup(module.getTeamSpeakManager().getInterface().getRoles().get("Verify"), bot.getClientInfo(e.getInvokerId()).getDatabaseId());
                                    bot.sendPrivateMessage(e.getInvokerId(), "Tvůj účet byl úspěšně připojen k serveru!");

                                    api.getDatabaseHandler().getCoreDB().update("INSERT INTO core.LinkTeamSpeak VALUES(?, ?, ?)", rs.getString("sender"), bot.getClientInfo(e.getInvokerId()).getDatabaseId(), e.getInvokerUniqueId());
                                    // Removes all codes of that sender, not just the one used, so
                                    // older unused codes go too.
                                    api.getDatabaseHandler().getCoreDB().update("DELETE FROM core.LinkCodes WHERE sender = ?", rs.getString("sender"));
                                    module.getTeamSpeakManager().getInterface().check(bot, e.getInvokerUniqueId(), bot.getDatabaseClientByUId(e.getInvokerUniqueId()).getDatabaseId());
                                }
                            } else {
                                bot.sendPrivateMessage(e.getInvokerId(), "Tento kód již bohužel vypršel! Vygeneruj prosím nový.");
                            }
                        } else {
                            bot.sendPrivateMessage(e.getInvokerId(), "Je mi líto, tento kód jsem nenašel. Vygeneruj prosím nový.");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            }
        }.runTaskAsynchronously(plugin);

    }
}
