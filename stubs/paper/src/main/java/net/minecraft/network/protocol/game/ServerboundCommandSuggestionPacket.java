// Stand-in for the server's serverbound tab-complete request.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundCommandSuggestionPacket(int id, String command) implements Packet<Void> {
    public String getCommand() {
        return command;
    }
}
