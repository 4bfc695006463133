// Stand-in for the server's network packet: packets here are plain records with a readable toString().
package net.minecraft.network.protocol;

public interface Packet<T> {
}
