package cz.lorvivex.blibs.spigot.antidupe;

import cz.lorvivex.blibs.shared.databases.hikari.DatabaseConnection;
import cz.lorvivex.blibs.shared.dataholder.Config;
import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.BLibsAPI;
import cz.lorvivex.blibs.spigot.utils.item.DBItemStack;
import cz.lorvivex.blibs.spigot.utils.item.NBT;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Tags items with an increasing id in the antidupe-id NBT tag. Ids still in use are kept in the
 * NewCodes table and in codeCacheNew. An item whose id is missing from the cache counts as duped.
 */
public class AntiDupeAPI {

    private final BLibs plugin;
    private final Config config;
    private final DatabaseConnection codesDatabase;
    private final DatabaseConnection logsDatabase;
    private final List<Long> codeCacheNew = new ArrayList<>();
    /**
     * Ids must stay above 0, since hasUniqueId treats 0 and below as no id. The constructor waits
     * for loadLastCode, which sets this to the largest id in NewCodes.
     */
    private long lastCode = 1;

    public AntiDupeAPI(BLibs plugin, BLibsAPI api){
        this.plugin = plugin;
        api.getCommandHandler().addCommand(plugin, new AntiDupeCommand(this));
        this.config = Config.loadFromPlugin(plugin, "antidupe.yml", "antidupe.yml").saveYaml();
        this.codesDatabase = api.getDatabaseHandler().loadSQLite(plugin, "codes", "codes.db");
        // Joined so the tables exist before the queries at the end of the constructor run.
        this.codesDatabase.updateSQLite("CREATE TABLE IF NOT EXISTS NewCodes(uid INTEGER(99) PRIMARY KEY)").join();
        this.logsDatabase = api.getDatabaseHandler().loadSQLite(plugin, "logs", "log.db");
        this.logsDatabase.updateSQLite("CREATE TABLE IF NOT EXISTS Log(time long, player VARCHAR(16), encoded VARCHAR, item VARCHAR)").join();
        // LogAdd and LogRemove take their time from the column default. Log has no default, so
        // logRemovalDuped supplies it.
        this.logsDatabase.updateSQLite("CREATE TABLE IF NOT EXISTS LogAdd(time DATETIME NOT NULL DEFAULT current_timestamp, player VARCHAR(16), location VARCHAR, encoded VARCHAR, item VARCHAR)").join();
        this.logsDatabase.updateSQLite("CREATE TABLE IF NOT EXISTS LogRemove(time DATETIME NOT NULL DEFAULT current_timestamp, player VARCHAR(16), location VARCHAR, encoded VARCHAR, item VARCHAR)").join();
        //Load all current NewCodes
        loadCodeCache();
        //Load last item code
        loadLastCode();
    }

    /**
     * Adds unique ID to given item
     * @param itemStack to add unique ID to
     * @return given itemStack with unique ID
     */
    public ItemStack addUniqueId(ItemStack itemStack){
        // Keeps an existing id, so no new code is used up.
        if(hasUniqueId(itemStack)) return itemStack;
        NBT nbt = new NBT(itemStack);
        nbt.setLong("antidupe-id", getNext());
        return itemStack;
    }

    public void logAdd(Player player, ItemStack stack){
        if(player == null) return;
        // If encoding fails, the row is still inserted with an empty encoded value.
        String item = "";
        try {
            item = DBItemStack.encodeItem(stack);
        } catch (IOException e) {
            System.out.println("UNABLE TO ENCODE ITEMSTACK");
        }
        logsDatabase.updateSQLite("INSERT INTO LogAdd(player, location, encoded, item) VALUES(?,?,?,?)", player.getName(), player.getLocation(), item, stack);
    }

    public void logRemove(Player player, ItemStack stack){
        if(player == null) return;
        String item = "";
        try {
            item = DBItemStack.encodeItem(stack);
        } catch (IOException e) {
            System.out.println("UNABLE TO ENCODE ITEMSTACK");
        }
        logsDatabase.updateSQLite("INSERT INTO LogRemove(player, location, encoded, item) VALUES(?,?,?,?)", player.getName(), player.getLocation(), item, stack);
    }

    /**
     * Internal method to get new ID and add it to cache and database
     * @return new id
     */
    private synchronized long getNext(){
        long newCode = ++lastCode;
        this.codeCacheNew.add(newCode);
        codesDatabase.updateSQLite("INSERT INTO NewCodes VALUES (?)", newCode);
        plugin.getLogger().info("Adding id " + newCode + " to item.");
        return newCode;
    }

    /**
     * Removes codes from cache and database
     * @param itemStack to remove unique ID from
     * @return given item with removed unique ID
     */
    public ItemStack removeUniqueId(ItemStack itemStack){
        return removeUniqueId(itemStack, true);
    }

    /**
     * Removes saved ID from cache and database
     * @param itemStack to remove unique ID from
     * @param removeNbtTag if true, saved ID will be removed from itemstack nbt
     * @return given itemstack with removed saved ID
     */
    public ItemStack removeUniqueId(ItemStack itemStack, boolean removeNbtTag){
        if(!hasUniqueId(itemStack)) return itemStack;
        Long id = getUniqueId(itemStack);
        NBT nbt = new NBT(itemStack);
        // With removeNbtTag false the tag stays but the id leaves the registry, so isDuped then
        // reports this item as duped.
        if(removeNbtTag) nbt.remove("antidupe-id");
        // id is a Long, so this removes that value, not the element at that index.
        codeCacheNew.remove(id);
        codesDatabase.updateSQLite("DELETE FROM NewCodes WHERE uid = ?", id);
        plugin.getLogger().info("Removing id " + id + " from item.");
        return itemStack;
    }

    /**
     * Check if given item is duplicate.
     * @param itemStack to check
     * @return true if itemstack is duped
     */
    public boolean isDuped(ItemStack itemStack){
        // Items without an id are never reported as duped.
        if(!hasUniqueId(itemStack)) return false;
        Long id = getUniqueId(itemStack);
        return !codeCacheNew.contains(id);
    }

    /**
     * Checks if given itemStack has unique id
     * @param itemStack to check
     * @return true if itemstack has unique ID
     */
    public boolean hasUniqueId(ItemStack itemStack){
        return getUniqueId(itemStack) > 0;
    }

    /**
     * Return unique id or 0 if the itemstack has no ID
     * @param itemStack to get the ID from
     * @return unique item id
     */
    public long getUniqueId(ItemStack itemStack){
        NBT itemNbt = new NBT(itemStack);
        Long id = itemNbt.getLong("antidupe-id");
        // A missing tag reads as 0, which hasUniqueId treats as no id.
        if(id == null) return 0;
        return id;
    }

    public void warnPlayer(Player player){
        if(player == null) return;
        player.sendMessage(StringUtils.cc(config.getString("Messages.Warn")));
    }

    private void loadCodeCache(){
        // Clears the cache, then refills it from NewCodes on the pool and waits for that, so the
        // constructor returns with the cache filled and isDuped sees every id in use.
        this.codeCacheNew.clear();
        codesDatabase.querySQLite("SELECT * FROM NewCodes").thenAcceptAsync(rs -> {
            try {
                while (rs.next()){
                    this.codeCacheNew.add(rs.getLong("uid"));
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }).join();
    }

    private void loadLastCode(){
        // MAX(uid) on an empty table is NULL, which getLong reads as 0, so the next id is 1. The
        // column label must match the select expression. Joined, so no id is handed out before it
        // is loaded.
        codesDatabase.querySQLite("SELECT MAX(uid) FROM NewCodes").thenAcceptAsync(rs -> {
            try {
                while (rs.next()){
                    lastCode = rs.getLong("MAX(uid)");
                    plugin.getLogger().info("Loaded last id: " + lastCode);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }).join();
    }

    /**
     * @param playerName name
     * @param itemStack item which was removed
     */
    public void logRemovalDuped(String playerName, ItemStack itemStack){
        // Stores epoch milliseconds, unlike the DATETIME defaults of LogAdd and LogRemove.
        long currentTime = System.currentTimeMillis();
        try{
            this.logsDatabase.updateSQLite("INSERT INTO Log VALUES(?,?,?,?)", currentTime, playerName, DBItemStack.encodeItem(itemStack), itemStack);
        } catch (IOException e) {
            // Unlike logAdd and logRemove, an encoding failure here is thrown rather than printed.
            throw new RuntimeException(e);
        }
    }

    public DatabaseConnection getLogsDatabase() {
        return logsDatabase;
    }

}
