// Stand-in server internals: what the plugin loader hands to a JavaPlugin while its constructor runs
package standin.paper;

import java.io.File;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.plugin.PluginDescriptionFile;

public record PluginSetup(PluginDescriptionFile description, File dataFolder) {
    public static final ThreadLocal<PluginSetup> PENDING = new ThreadLocal<>();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    /** A logger printing "[time LEVEL]: [name] message" lines to stdout. */
    public static Logger logger(String name) {
        Logger logger = Logger.getLogger("standin." + name);
        logger.setUseParentHandlers(false);
        for (Handler h : logger.getHandlers()) logger.removeHandler(h);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                String line = "[" + LocalTime.now().format(TIME) + " " + r.getLevel() + "]: " + (name.isEmpty() ? "" : "[" + name + "] ") + new java.util.logging.SimpleFormatter().formatMessage(r);
                System.out.println(line);
                if (r.getThrown() != null) r.getThrown().printStackTrace(System.out);
            }

            @Override
            public void flush() {
                System.out.flush();
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }
}
