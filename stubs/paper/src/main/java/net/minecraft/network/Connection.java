// Stand-in for the server's network connection of one player: a Netty EmbeddedChannel.
package net.minecraft.network;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.channel.embedded.EmbeddedChannel;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;

// Pipeline: "encoder" prints each outbound packet, "packet_handler" prints each inbound packet that
// reaches the server. Handlers may be added before "packet_handler".
public class Connection {
    public final EmbeddedChannel channel = new EmbeddedChannel();
    // The window the client has open as it knows it from what it received (0: its own inventory).
    public volatile int openContainer;

    public Connection(String playerName) {
        channel.pipeline().addLast("encoder", new ChannelOutboundHandlerAdapter() {
            @Override
            public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
                System.out.println("[" + playerName + " <- packet] " + msg);
                if (msg instanceof ClientboundOpenScreenPacket open) openContainer = open.containerId();
                else if (msg instanceof ClientboundContainerClosePacket) openContainer = 0;
                promise.trySuccess();
            }
        });
        channel.pipeline().addLast("packet_handler", new ChannelInboundHandlerAdapter() {
            @Override
            public void channelRead(ChannelHandlerContext ctx, Object msg) {
                System.out.println("[" + playerName + " -> packet] " + msg);
            }
        });
    }

    // Writes from the pipeline's tail, so every handler in it sees the packet.
    public void send(Packet<?> packet) {
        synchronized (channel) {
            channel.writeAndFlush(packet);
            channel.runPendingTasks();
        }
    }

    // A serverbound packet as if the client sent it: enters at the pipeline's head.
    public void receive(Packet<?> packet) {
        synchronized (channel) {
            channel.writeInbound(packet);
            channel.runPendingTasks();
        }
    }

    // Runs the tasks handlers queued on the event loop (e.g. their own removal), then closes.
    public void disconnect() {
        synchronized (channel) {
            channel.runPendingTasks();
            channel.close();
        }
    }
}
