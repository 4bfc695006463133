// Stand-in for the server's chat component: wraps an Adventure component and prints it as MiniMessage.
package net.minecraft.network.chat;

import net.kyori.adventure.text.minimessage.MiniMessage;

public record Component(net.kyori.adventure.text.Component adventure) {
    @Override
    public String toString() {
        return '"' + MiniMessage.miniMessage().serialize(adventure) + '"';
    }
}
