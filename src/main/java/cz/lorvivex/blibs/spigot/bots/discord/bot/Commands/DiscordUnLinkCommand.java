/*
 * Slash command "unlink" that undoes a Discord link for the caller. In the configured link
 * channel, a member holding the Verify role loses every role in the interface's role map and in
 * each sub-role map. The core.LinkDiscord row for the member's user ID is then deleted. An
 * unverified member is pointed to a fixed text channel instead.
 */
package cz.lorvivex.blibs.spigot.bots.discord.bot.Commands;

import com.tjplaysnow.discord.object.ProgramCommand;

import cz.lorvivex.blibs.spigot.BLibsAPI;
import cz.lorvivex.blibs.spigot.bots.LoadBots;

import java.util.ArrayList;
import java.util.List;

import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;

import org.jetbrains.annotations.NotNull;

public class DiscordUnLinkCommand extends ProgramCommand{

    private final LoadBots module;
    private final BLibsAPI api;

    public DiscordUnLinkCommand(BLibsAPI api, LoadBots module) {
        this.module = module;
        this.api = api;
    }

    @Override
    public String getLabel() {
        return "unlink";
    }

    @Override
    public List<OptionData> getOptionData() {
        return null;
    }

    @Override
    protected boolean run(@NotNull SlashCommandInteractionEvent event) {
        // Outside the link channel the command is ignored and reports false.
        if(event.getChannel().getIdLong() != module.getDiscordManager().getInterface().getLinkChannelID()){
            return false;
        }

        if(event.getGuild().getMember(event.getUser()).getRoles().contains(event.getGuild().getRoleById(module.getDiscordManager().getInterface().getRoles().get("Verify")))){
            // Roles are gathered from both maps first. Verify itself is included, because it is
            // one of the values of getRoles.
            List<Role> roles = new ArrayList<>();
            for(Long role : module.getDiscordManager().getInterface().getRoles().values()){
                roles.add(event.getGuild().getRoleById(role));
            }

            for(String role : module.getDiscordManager().getInterface().getSubRoles().keySet()){
                for(Long id : module.getDiscordManager().getInterface().getSubRoles().get(role).values()){
                    roles.add(event.getGuild().getRoleById(id));
                }
            }
            for(Role role : roles){
                // Removal is attempted for every configured role, whether or not the member holds
                // it, and each call is awaited in turn.
                event.getGuild().removeRoleFromMember(event.getGuild().getMember(event.getUser()), role).complete();
            }
            event.getChannel().sendMessage(event.getUser().getAsMention() + ", tvůj účet byl úspěšně odpojen od minecraftu!").queue(delete());
            // The row is deleted after the reply is queued, and the delete is not awaited.
            api.getDatabaseHandler().getCoreDB().update("DELETE FROM core.LinkDiscord WHERE id = ?", event.getUser().getIdLong());
        }else{
            event.getChannel().sendMessage(event.getUser().getAsMention() + ", nejsi verifikován! Pro verifikaci si přečti " + event.getGuild().getTextChannelById("808366647416455228").getAsMention()).queue(delete());
        }
        return true;
    }
}
