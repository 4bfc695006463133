// Stands in for the unserved Discord bot helper's ProgramCommand: a slash command that a Bot registers and runs.
package com.tjplaysnow.discord.object;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;

public abstract class ProgramCommand {

    /**
     * The slash command's name, lower case.
     */
    public abstract String getLabel();

    /**
     * The options Discord offers for the command, in order; null for none.
     */
    public abstract List<OptionData> getOptionData();

    protected abstract boolean run(SlashCommandInteractionEvent event);

    /**
     * For sendMessage(..).queue(delete()): the sent message is deleted again 10 seconds later.
     */
    protected Consumer<? super Message> delete() {
        return message -> CompletableFuture.delayedExecutor(10, TimeUnit.SECONDS).execute(() -> message.delete().queue());
    }
}
