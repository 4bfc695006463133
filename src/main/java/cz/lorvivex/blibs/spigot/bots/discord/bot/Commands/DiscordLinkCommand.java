/*
 * Slash command "link" that completes pairing a Discord user with an in-game account, using a
 * short-lived code stored in core.LinkCodes. run accepts only the configured link channel and
 * looks the code up asynchronously. If the code is under 30 seconds old, a Bukkit async task
 * renames the member to the code's sender, writes core.LinkDiscord, drops that sender's codes,
 * grants the Verify role and calls checkGroup. Every reply is queued with the inherited delete()
 * callback.
 */
package cz.lorvivex.blibs.spigot.bots.discord.bot.Commands;

import com.tjplaysnow.discord.object.ProgramCommand;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.BLibsAPI;
import cz.lorvivex.blibs.spigot.bots.LoadBots;

import java.util.Date;
import java.util.List;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;

import org.apache.commons.lang3.time.DateUtils;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

public class DiscordLinkCommand extends ProgramCommand {

    private final LoadBots module;
    private final BLibsAPI api;
    private final BLibs plugin;

    public DiscordLinkCommand(BLibs plugin, BLibsAPI api, LoadBots module) {
        this.plugin = plugin;
        this.module = module;
        this.api = api;
        // Removes all codes with service "dc" when the command is built, so codes created before
        // this instance existed cannot be redeemed.
        api.getDatabaseHandler().getCoreDB().update("DELETE FROM core.LinkCodes WHERE service = ?", "dc");
    }

    @Override
    public String getLabel() {
        return "link";
    }

    @Override
    public List<OptionData> getOptionData() {
        // Option 0, which run reads. Not required, so run's own check for a missing value stays reachable.
        return List.of(new OptionData(OptionType.STRING, "kod", "Kód z příkazu /discord link"));
    }

    @Override
    protected boolean run(@NotNull SlashCommandInteractionEvent event) {
        // In any other channel the command is ignored: no reply is sent and false is returned.
        if (event.getChannel().getIdLong() != module.getDiscordManager().getInterface().getLinkChannelID()) {
            return false;
        }

        if (event.getOptions().size() == 0) {
            event.getChannel().sendMessage(event.getUser().getAsMention() + ", musíš zadat kód vygenerován na serveru příkazem **/discord link**").queue(delete());
            return true;
        }

        String code = event.getOptions().get(0).getAsString();

        // The result is handled in a callback, so run returns true before the code is checked and
        // every later reply comes from that callback.
        this.api.getDatabaseHandler().getCoreDB().query("SELECT * FROM core.LinkCodes WHERE code = ?", code).thenAcceptAsync(rs -> {
            try {
                if (rs.next()) {

                    Date date = new Date(System.currentTimeMillis());
                    // A code is valid for 30 seconds after its stored time. For a stored 12:00:00,
                    // dateTo is 12:00:30; a call at 12:00:29 passes and one at 12:00:30 fails,
                    // since before() is strict.
                    Date dateTo = DateUtils.addSeconds(rs.getTimestamp("time"), 30);
                    if (date.before(dateTo)) {
                        // The linking runs as a Bukkit async task that still reads the ResultSet
                        // captured from the query callback.
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                Member member = event.getGuild().getMember(event.getUser());
                                Role role = event.getGuild().getRoleById(module.getDiscordManager().getInterface().getRoles().get("Verify"));
                                String sender = "";
                                // A member who already holds the Verify role is told so, and
                                // nothing is written.
                                if(member.getRoles().contains(role)) {
                                    event.getChannel().sendMessage(event.getUser().getAsMention() + ", tvůj účet je již pripojen! Pri odpojení použij **.unlink**").queue(delete());
                                    return;
                                }
                                // If reading sender or renaming fails, the error is swallowed and
                                // sender stays "". That value is then used for the insert, the
                                // code delete and checkGroup.
                                try {
                                    sender = rs.getString("sender");
                                    event.getGuild().modifyNickname(member, sender).complete();
                                } catch (Exception ignored) {
                                }
                                try {
                                    // Waited for: the checkGroup below, and a group sync that sees the Verify role, must find the row.
                                    api.getDatabaseHandler().getCoreDB().update("INSERT INTO core.LinkDiscord VALUES(?, ?, ?)", sender, event.getUser().getIdLong(), event.getUser().getAsTag()).join();
                                    // Not awaited, so the success reply below can go out before
                                    // the codes are removed.
                                    api.getDatabaseHandler().getCoreDB().update("DELETE FROM core.LinkCodes WHERE sender = ?", sender);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                                event.getChannel().sendMessage(event.getUser().getAsMention() + ", tvůj účet byl úspěšně připojen k serveru!").queue(delete());
                                // The role is granted with a blocking call after the reply and
                                // before checkGroup runs.
                                event.getGuild().addRoleToMember(member, role).complete();
                                module.getDiscordManager().getInterface().checkGroup(sender, event.getUser().getIdLong(), event.getGuild(), member);
                            }
                        }.runTaskAsynchronously(plugin);
                    } else {
                        event.getChannel().sendMessage(event.getUser().getAsMention() + ", tento kód již bohužel vypršel! Vygeneruj prosím nový.").queue(delete());
                    }
                } else {
                    event.getChannel().sendMessage(event.getUser().getAsMention() + ", je mi líto, tento kód jsem nenašel. Vygeneruj prosím nový").queue(delete());
                }
            } catch (Exception exception) {
                // An SQL error in the lookup is only printed, and the user then gets no reply at
                // all.
                exception.printStackTrace();
            }
        });
        return true;
    }
}
