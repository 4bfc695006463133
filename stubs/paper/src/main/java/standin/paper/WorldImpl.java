// Stand-in server internals: a world that holds block types and tile data in maps (no terrain; unset blocks are air)
package standin.paper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class WorldImpl implements World {
    private final String name;
    final Map<List<Integer>, Material> blocks = new ConcurrentHashMap<>();
    final Map<List<Integer>, TileData> tiles = new ConcurrentHashMap<>();
    private final List<EntityImpl> entities = new ArrayList<>();

    public WorldImpl(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }


    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new BlockImpl(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public Chunk getChunkAt(Location location) {
        World world = this;
        int cx = location.getBlockX() >> 4;
        int cz = location.getBlockZ() >> 4;
        // A new chunk object on each call that always reports loaded, unlike the server, whose
        // chunks can be unloaded.
        return new Chunk() {
            @Override
            public int getX() {
                return cx;
            }

            @Override
            public int getZ() {
                return cz;
            }

            @Override
            public World getWorld() {
                return world;
            }

            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public boolean load() {
                return true;
            }

            @Override
            public Entity[] getEntities() {
                return WorldImpl.this.getEntities().stream().filter(e -> e.getLocation().getBlockX() >> 4 == cx && e.getLocation().getBlockZ() >> 4 == cz).toArray(Entity[]::new);
            }
        };
    }

    @Override
    public List<Player> getPlayers() {
        return new ArrayList<>(Bukkit.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).map(p -> (Player) p).toList());
    }

    @Override
    public Location getSpawnLocation() {
        // Fixed, unlike the server, where the spawn is the world's stored, settable spawn point.
        return new Location(this, 0.5, 64, 0.5);
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        // Both drops place the item exactly at the location; on the server dropItemNaturally adds
        // a small random offset.
        return dropItemNaturally(location, item);
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        ItemStack copy = item.clone();
        class Dropped extends org.bukkit.craftbukkit.entity.CraftEntity implements Item {
            Dropped(Location at) {
                super(EntityType.ITEM, at);
            }

            @Override
            public ItemStack getItemStack() {
                return copy;
            }
        }
        Dropped dropped = new Dropped(location);
        synchronized (entities) {
            entities.add(dropped);
        }
        return dropped;
    }

    /**
     * Only items dropped here, not players or other entities as on the server.
     */
    public List<EntityImpl> getEntities() {
        synchronized (entities) {
            return new ArrayList<>(entities);
        }
    }

    @Override
    public String toString() {
        return "World{" + name + "}";
    }

    /** What a tile block holds beyond its type. */
    public static class TileData implements java.io.Serializable {
        public String[] lines = {"", "", "", ""};
        public InventoryImpl inventory;
        public EntityType spawnedType;

        public TileData copy() {
            TileData d = new TileData();
            d.lines = lines.clone();
            d.spawnedType = spawnedType;
            if (inventory != null) {
                d.inventory = new InventoryImpl(inventory.getSize(), inventory.getTitle());
                d.inventory.setContents(inventory.getContents());
            }
            return d;
        }

        Object key() {
            return Arrays.asList(Arrays.asList(lines), inventory == null ? null : Arrays.asList(inventory.getContents()), spawnedType);
        }
    }
}
