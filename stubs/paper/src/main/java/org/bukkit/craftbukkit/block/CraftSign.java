// Stand-in for the server's sign block state (the runtime class of org.bukkit.block.Sign)
package org.bukkit.craftbukkit.block;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.block.Block;
import standin.paper.BlockStateImpl;
import standin.paper.WorldImpl;

public class CraftSign<T> extends BlockStateImpl implements Sign {
    public CraftSign(Block block, Material type, WorldImpl.TileData data) {
        super(block, type, data == null ? new WorldImpl.TileData() : data);
    }

    // NMS bridge members (getHandle(), sanitizeLines(String[])) go below.
    public net.minecraft.world.level.block.state.BlockState getHandle() {
        return new net.minecraft.world.level.block.state.BlockState(getType().name().toLowerCase());
    }

    // Placing the state's text also sends it to the players in the sign's world.
    @Override
    public boolean update(boolean force) {
        if (!super.update(force)) return false;
        Location at = getLocation();
        var text = new net.minecraft.world.level.block.entity.SignText(sanitizeLines(data.lines), sanitizeLines(null), net.minecraft.world.item.DyeColor.BLACK, false);
        var packet = new net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket(new net.minecraft.core.BlockPos(at.getBlockX(), at.getBlockY(), at.getBlockZ()), getHandle(), text, null);
        getWorld().getPlayers().forEach(p -> ((org.bukkit.craftbukkit.entity.CraftPlayer) p).getHandle().connection.send(packet));
        return true;
    }

    // Four lines of legacy (section sign) text; missing or null lines are empty.
    public static net.minecraft.network.chat.Component[] sanitizeLines(String[] lines) {
        net.minecraft.network.chat.Component[] components = new net.minecraft.network.chat.Component[4];
        for (int i = 0; i < 4; i++) {
            String line = lines != null && i < lines.length && lines[i] != null ? lines[i] : "";
            components[i] = new net.minecraft.network.chat.Component(LegacyComponentSerializer.legacySection().deserialize(line));
        }
        return components;
    }
}
