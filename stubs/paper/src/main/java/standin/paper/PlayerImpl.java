// Stand-in server internals: an online player (inventory, game mode, permissions, received messages)
package standin.paper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public abstract class PlayerImpl extends CraftEntity implements Player {
    private final String name;
    private final InetSocketAddress address;
    private final Inbox inbox;
    private final PlayerInventoryImpl inventory = new PlayerInventoryImpl();
    // Keeps 54 slots, of which the player gets enderChestRows rows (servers can set rows per player).
    private volatile int enderChestRows = 3;
    private final InventoryImpl enderChest = new InventoryImpl(InventoryType.ENDER_CHEST, 54, "Ender Chest") {
        @Override
        public int getSize() {
            return enderChestRows * 9;
        }

        @Override
        protected int storageSize() {
            return getSize();
        }
    };
    private final InventoryImpl crafting = new InventoryImpl(InventoryType.CRAFTING, 5, "Crafting");
    private volatile Inventory top = crafting;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private volatile boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private double health = 20;
    private int foodLevel = 20;

    public PlayerImpl(String name, InetSocketAddress address, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
        this.address = address;
        this.inbox = new Inbox(name);
        this.uuid = offlineUuid(name);
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Inbox inbox() {
        return inbox;
    }

    /** Permissions this player has besides what being op gives. */
    public Set<String> permissions() {
        return permissions;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        // An op passes every check here, even for nodes whose default is false. Bukkit gives an op
        // only the nodes whose default is op or true.
        return op || permissions.contains(permission);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public void sendMessage(String message) {
        inbox.receive(message);
    }

    @Override
    public void sendMessage(Component message) {
        inbox.receive(message);
    }

    @Override
    public Server getServer() {
        return Bukkit.getServer();
    }

    @Override
    public boolean isOnline() {
        return Bukkit.getPlayer(getUniqueId()) == this;
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    @Override
    public boolean performCommand(String command) {
        return Bukkit.getServer().dispatchCommand(this, command);
    }

    @Override
    public boolean teleport(Location location) {
        inbox.receive("(teleported to " + location.getX() + "," + location.getY() + "," + location.getZ() + ")");
        return super.teleport(location);
    }

    @Override
    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        // The sound category is ignored, and the call is passed on without it.
        playSound(location, sound, volume, pitch);
    }

    @Override
    public <T> void spawnParticle(org.bukkit.Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
        inbox.receive("(particle " + particle + " x" + count + " at " + location.getX() + "," + location.getY() + "," + location.getZ() + ")");
    }

    @Override
    public boolean canSee(Entity entity) {
        // This is always true here, while a real server answers false for a player hidden with
        // hidePlayer.
        return true;
    }

    /**
     * This is empty here, while a real server resends the inventory contents to the client.
     */
    @Override
    public void updateInventory() {
    }

    @Override
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Location eye = getLocation().add(0, 1.62, 0);
        double yaw = Math.toRadians(eye.getYaw());
        double pitch = Math.toRadians(eye.getPitch());
        double dx = -Math.sin(yaw) * Math.cos(pitch);
        double dy = -Math.sin(pitch);
        double dz = Math.cos(yaw) * Math.cos(pitch);
        Block block = eye.getBlock();
        for (double d = 0; d <= maxDistance; d += 0.1) {
            block = eye.clone().add(dx * d, dy * d, dz * d).getBlock();
            Material type = block.getType();
            if (transparent == null ? type != Material.AIR : !transparent.contains(type)) return block;
        }
        return block;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public Inventory getEnderChest() {
        return enderChest;
    }

    public void setEnderChestRows(int rows) {
        enderChestRows = rows;
    }

    /** The player opens an inventory (InventoryOpenEvent). */
    public void open(Inventory inventory) {
        top = inventory;
        // Cancelling the event does not undo the opening here, unlike Player.openInventory, which
        // leaves the inventory unopened when the event is cancelled.
        Bukkit.getPluginManager().callEvent(new InventoryOpenEvent(getOpenInventory()));
    }

    /** The player closes the open inventory (InventoryCloseEvent). */
    public void close() {
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(getOpenInventory()));
        top = crafting;
    }

    @Override
    public InventoryView getOpenInventory() {
        Player self = this;
        Inventory open = top;
        return new InventoryView() {
            @Override
            public Inventory getTopInventory() {
                return open;
            }

            @Override
            public Inventory getBottomInventory() {
                return inventory;
            }

            @Override
            public Player getPlayer() {
                return self;
            }
        };
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        // No PlayerGameModeChangeEvent is fired here, unlike on a real server.
        this.gameMode = mode;
    }

    @Override
    public int getFoodLevel() {
        return foodLevel;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        // Any value is kept here, while a real server rejects health below zero or above the
        // maximum.
        this.health = health;
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + name + "}";
    }
}
