/*
 * Slash command "cleargroup" that strips one guild role from every member holding it. run requires
 * the caller to hold the role with a fixed ID. It then reads the target role ID from option 0,
 * announces the start, removes the role member by member with blocking REST calls, and reports the
 * count. A caller without the fixed-ID role gets no reply, and run still returns true.
 */
package cz.lorvivex.blibs.spigot.bots.discord.bot.Commands;

import com.tjplaysnow.discord.object.ProgramCommand;

import java.util.List;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;

import org.jetbrains.annotations.NotNull;

public class DiscordClearGroupCommand extends ProgramCommand {

    public DiscordClearGroupCommand() {
    }

    @Override
    public String getLabel() {
        return "cleargroup";
    }

    @Override
    public List<OptionData> getOptionData() {
        // Option 0, which run reads. Not required, so run's own check for a missing value stays reachable.
        return List.of(new OptionData(OptionType.STRING, "id", "ID skupiny"));
    }

    @Override
    protected boolean run(@NotNull SlashCommandInteractionEvent event) {
        // Gate: a caller lacking the fixed-ID role skips the whole body and falls through to
        // return true silently.
        if(event.getGuild().getMember(event.getUser()).getRoles().contains(event.getGuild().getRoleById("686669566784700541"))) {
            if(event.getOptions().size() == 0) {
                event.getChannel().sendMessage("Musíš zadat ID skupiny!").complete();
                return false;
            }
            Role role = event.getGuild().getRoleById(event.getOptions().get(0).getAsString());
            // Counts finished removals so the summary can tell an empty role (0) from, say, 3
            // members removed.
            int i = 0;
            if(role == null) {
                event.getChannel().sendMessage("Bohužel jsem skupinu s tímto ID nenalezl!").complete();
                return false;
            }
            event.getChannel().sendMessage("Zahájil jsem mazání uživatelů ze skupiny \"" + role.getName() + "\" [" + role.getId() + "]").complete();

            // Each removal is awaited with complete() before the next. A failing call throws out
            // of run before any summary is sent, leaving the earlier removals in place.
            for(Member member : role.getGuild().getMembersWithRoles(role)) {
                event.getGuild().removeRoleFromMember(member, role).complete();
                i++;
            }

            if(i == 0) {
                event.getChannel().sendMessage("Ve skupině \"" + role.getName() + "\" [" + role.getId() + "] se nenachází žádný uživatel.").complete();
            } else {
                event.getChannel().sendMessage("Úspěšně jsem odstranil " + i + " uživatelu ze skupiny \"" + role.getName() + "\" [" + role.getId() + "]").complete();
            }

        }
        return true;
    }
}
