// Stand-in for the Paper API: org.bukkit.command.CommandSender (an Adventure Audience)
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.Server;

public interface CommandSender extends Audience {
    void sendMessage(String message);

    default void sendRichMessage(String message) {
        sendMessage(MiniMessage.miniMessage().deserialize(message));
    }

    String getName();

    boolean hasPermission(String permission);

    Server getServer();
}
