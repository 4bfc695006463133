// Stand-in for the server's packet that plays a sound to the client (it names the Bukkit sound).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import org.bukkit.Sound;

public record ClientboundSoundPacket(Sound sound, float volume, float pitch) implements Packet<Void> {}
