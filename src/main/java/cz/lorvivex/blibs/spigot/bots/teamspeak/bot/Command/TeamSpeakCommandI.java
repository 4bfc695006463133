/*
 * Bot chat command contract: getLabel gives the trigger word, and perform handles a message event
 * using the bot API.
 */
package cz.lorvivex.blibs.spigot.bots.teamspeak.bot.Command;

import com.github.theholywaffle.teamspeak3.TS3Api;
import com.github.theholywaffle.teamspeak3.api.event.TextMessageEvent;

public interface TeamSpeakCommandI {

    String getLabel();

    void perform(TextMessageEvent e, TS3Api bot);

}
