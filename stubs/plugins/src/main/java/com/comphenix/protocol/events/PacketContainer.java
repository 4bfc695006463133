// Stand-in for the ProtocolLib plug-in's API: a packet's type and field values, read by field type
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import java.util.Arrays;
import java.util.List;
import org.bukkit.Sound;

public record PacketContainer(PacketType type, Object... values) {
    public Fields<Sound> getSoundEffects() {
        List<Sound> sounds = Arrays.stream(values).filter(Sound.class::isInstance).map(Sound.class::cast).toList();
        return sounds::get;
    }

    // The fields of one type, by index.
    public interface Fields<T> {
        T read(int index);
    }
}
