// Stand-in for the ProtocolLib plug-in itself: hooks each joining player's connection and hands the packets sent
// there to the registered listeners; a packet a listener cancels is not sent
package standin.plugins;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ProtocolLibPlugin extends JavaPlugin implements Listener {
    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent e) {
        ((CraftPlayer) e.getPlayer()).getHandle().connection.connection.channel.pipeline().addAfter("encoder", "protocol_lib", new ChannelOutboundHandlerAdapter() {
            @Override
            public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
                // Only sound packets reach the listeners here, each typed as NAMED_SOUND_EFFECT,
                // while ProtocolLib itself hands listeners every packet type they registered for,
                // both sent and received.
                if (msg instanceof ClientboundSoundPacket sound && cancelled(new PacketContainer(PacketType.Play.Server.NAMED_SOUND_EFFECT, sound.sound())))
                    promise.trySuccess();
                else ctx.write(msg, promise);
            }
        });
    }

    private static boolean cancelled(PacketContainer packet) {
        PacketEvent event = new PacketEvent(packet);
        for (PacketAdapter listener : ProtocolLibrary.getProtocolManager().listeners)
            if (listener.getTypes().contains(packet.type())) listener.onPacketSending(event);
        return event.isCancelled();
    }
}
