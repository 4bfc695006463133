// Stand-in for the ProtocolLib plug-in's API: kinds of packets a listener can ask for
package com.comphenix.protocol;

public record PacketType(String name) {
    public static final class Play {
        public static final class Server {
            public static final PacketType NAMED_SOUND_EFFECT = new PacketType("NAMED_SOUND_EFFECT");
        }
    }
}
