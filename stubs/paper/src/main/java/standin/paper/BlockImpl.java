// Stand-in server internals: a block position in a WorldImpl
package standin.paper;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

/**
 * setType here only stores the type and drops tile data, with no block physics, which Paper's
 * setType applies.
 */
public record BlockImpl(WorldImpl world, int x, int y, int z) implements Block {
    private List<Integer> key() {
        return List.of(x, y, z);
    }

    @Override
    public Material getType() {
        return world.blocks.getOrDefault(key(), Material.AIR);
    }

    @Override
    public void setType(Material type) {
        write(type, null);
    }

    void write(Material type, WorldImpl.TileData data) {
        if (type == Material.AIR) world.blocks.remove(key());
        else world.blocks.put(key(), type);
        if (data == null) world.tiles.remove(key());
        else world.tiles.put(key(), data);
    }

    @Override
    public BlockState getState() {
        return BlockStateImpl.of(this, getType(), world.tiles.get(key()));
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }
}
