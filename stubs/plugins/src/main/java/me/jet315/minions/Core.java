// Stand-in for the JetsMinions plug-in's main object: its settings, minion types and messages
package me.jet315.minions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import me.jet315.minions.minions.MinionFileConfiguration;
import me.jet315.minions.storage.MinionProperties;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Core {
    private static final Core INSTANCE = new Core();
    private final Properties properties = new Properties();
    private final MinionManager minionManager = new MinionManager();
    private final Messages messages = new Messages();

    public static Core getInstance() {
        return INSTANCE;
    }

    public Properties getProperties() {
        return properties;
    }

    public MinionManager getMinionManager() {
        return minionManager;
    }

    public Messages getMessages() {
        return messages;
    }

    public static class Properties {
        public String getPluginPrefix() {
            return "[Minions] ";
        }
    }

    public static class Messages {
        public String getGivenMinion() {
            return "You were given %AMOUNT%x %TYPE% minion";
        }
    }

    public static class MinionManager {
        // Minion types and their file settings, by identifier (a null identifier finds nothing).
        public final Map<String, MinionProperties> types = new HashMap<>();
        private final Map<String, MinionFileConfiguration> minionFile = new HashMap<>();

        // One minion type, as the plug-in's files would define it: a miner shown as a head, levels 1 to 5.
        public MinionManager() {
            ItemStack item = new ItemStack(Material.PLAYER_HEAD);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName("Miner minion (level %LEVEL%)");
            meta.setLore(List.of("Blocks mined: %STATS%"));
            item.setItemMeta(meta);
            types.put("Miner", new MinionProperties("Miner", "Miner", item));
            minionFile.put("Miner", new MinionFileConfiguration(5));
        }

        public MinionProperties getMinionProperties(String identifier) {
            return types.get(identifier);
        }

        public Map<String, MinionFileConfiguration> getMinionFile() {
            return minionFile;
        }
    }
}
