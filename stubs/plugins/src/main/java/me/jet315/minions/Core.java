// Stand-in for the JetsMinions plug-in's main object: its settings, minion types and messages
package me.jet315.minions;

import java.util.HashMap;
import java.util.Map;
import me.jet315.minions.minions.MinionFileConfiguration;
import me.jet315.minions.storage.MinionProperties;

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

        public MinionProperties getMinionProperties(String identifier) {
            return types.get(identifier);
        }

        public Map<String, MinionFileConfiguration> getMinionFile() {
            return minionFile;
        }
    }
}
