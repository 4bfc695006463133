/*
 * Slash command "ping" with no options. It answers "Pong!" only when invoked by one fixed user ID,
 * and run returns false whether or not it answers.
 */
package cz.lorvivex.blibs.spigot.bots.discord.bot.Commands;

import com.tjplaysnow.discord.object.ProgramCommand;

import java.util.List;

import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;

import org.jetbrains.annotations.NotNull;

public class DiscordPingCommand extends ProgramCommand {

    public DiscordPingCommand() {
    }

    @Override
    public String getLabel() {
        return "ping";
    }

    @Override
    public List<OptionData> getOptionData() {
        // No options are registered for this command.
        return null;
    }

    @Override
    protected boolean run(@NotNull SlashCommandInteractionEvent event) {
        if(event.getUser().getIdLong() == 382181023925927946L){
            event.getChannel().sendMessage("Pong!").complete();
        }
        return false;
    }
}
