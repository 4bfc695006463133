// Stand-in server internals: a block state snapshot; tile data (sign lines, container items, spawned type) is copied in and written back by update()
package standin.paper;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.Inventory;

/**
 * A snapshot that update writes back with no physics and no block-change events, where Paper's
 * update applies physics.
 */
public class BlockStateImpl implements BlockState {
    protected final Block block;
    protected final Material type;
    protected final WorldImpl.TileData data;

    public BlockStateImpl(Block block, Material type, WorldImpl.TileData data) {
        this.block = block;
        this.type = type;
        this.data = data == null ? null : data.copy();
    }

    /** The state class for a block: signs, containers and spawners get their own. */
    public static BlockState of(Block block, Material type, WorldImpl.TileData data) {
        String n = type.name();
        if (n.endsWith("_SIGN")) return new org.bukkit.craftbukkit.block.CraftSign<>(block, type, data);
        if (type == Material.SPAWNER) return new Spawner(block, type, data);
        // ENDER_CHEST also ends in CHEST, so it gets a 27-slot container here, though Paper's
        // ender chest state is not a Container.
        if (n.endsWith("CHEST") || type == Material.BARREL || n.endsWith("SHULKER_BOX") || type == Material.HOPPER
                || type == Material.DISPENSER || type == Material.DROPPER) return new ContainerState(block, type, data);
        return new BlockStateImpl(block, type, data);
    }

    /** A state that belongs to no block (the one an item's BlockStateMeta holds). */
    public static BlockState detached(Material type) {
        return of(null, type, null);
    }

    public static BlockState copy(BlockState state) {
        BlockStateImpl s = (BlockStateImpl) state;
        return of(s.block, s.type, s.data);
    }

    public static Object snapshot(BlockState state) {
        BlockStateImpl s = (BlockStateImpl) state;
        return java.util.Arrays.asList(s.type, s.data == null ? null : s.data.key());
    }

    public WorldImpl.TileData tileData() {
        return data == null ? new WorldImpl.TileData() : data.copy();
    }

    @Override
    public Material getType() {
        return type;
    }

    @Override
    public Location getLocation() {
        return block == null ? null : block.getLocation();
    }

    @Override
    public World getWorld() {
        return block == null ? null : block.getWorld();
    }

    @Override
    public boolean update() {
        return update(false);
    }

    @Override
    public boolean update(boolean force) {
        if (block == null || !force && block.getType() != type) return false;
        ((BlockImpl) block).write(type, data == null ? null : data.copy());
        return true;
    }

    public static class Spawner extends BlockStateImpl implements CreatureSpawner {
        public Spawner(Block block, Material type, WorldImpl.TileData data) {
            super(block, type, data == null ? new WorldImpl.TileData() : data);
        }

        @Override
        public EntityType getSpawnedType() {
            return data.spawnedType;
        }

        @Override
        public void setSpawnedType(EntityType type) {
            data.spawnedType = type;
        }
    }

    public static class ContainerState extends BlockStateImpl implements Container {
        public ContainerState(Block block, Material type, WorldImpl.TileData data) {
            super(block, type, data == null ? new WorldImpl.TileData() : data);
            // A chest here always has 27 slots, while Paper's Chest.getInventory gives the whole
            // 54-slot inventory of a double chest.
            if (this.data.inventory == null) this.data.inventory = new InventoryImpl(type == Material.HOPPER ? 5 : type == Material.DISPENSER || type == Material.DROPPER ? 9 : 27, type.name());
        }

        @Override
        public Inventory getInventory() {
            return data.inventory;
        }
    }
}
