package cz.lorvivex.blibs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.lorvivex.blibs.bungee.Bungee;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayer;

import standin.bungee.StandInProxy;
import standin.paper.StandInServer;

/**
 * Test helper: MariaDB and the schema, the bundled resources, waiting, logs, and BLibs on the stand-in Paper server or
 * the proxy stand-in.
 */
public final class Harness {

    /** Runs one statement; a query gives its first column of the first row, else -1. */
    public static int sql(String statement, Object... values) {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
             PreparedStatement ps = c.prepareStatement(statement)) {
            for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
            if (!ps.execute()) return -1;
            ResultSet rs = ps.getResultSet();
            return rs.next() ? rs.getInt(1) : -1;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the core tables of schema.sql. */
    public static void schema() {
        for (String statement : resource("schema.sql").replaceAll("(?m)^--.*$", "").split(";"))
            if (!statement.isBlank()) sql(statement);
    }

    public static String resource(String name) {
        try (InputStream in = Harness.class.getClassLoader().getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes a bundled resource into dir/plugins/BLibs, each pair of regex and replacement applied in turn. */
    public static void write(Path dir, String name, String... replacements) throws IOException {
        String text = resource(name);
        for (int i = 0; i < replacements.length; i += 2) text = text.replaceAll(replacements[i], replacements[i + 1]);
        Files.writeString(Files.createDirectories(dir.resolve("plugins/BLibs")).resolve(name), text);
    }

    /**
     * Starts the stand-in Paper server (1.21.4) in dir and enables the plug-ins of the given plugin.yml resources, then
     * BLibs. Unless the test wrote its own config.yml, BLibs is server blibs_TAG on the MariaDB databases blibs_TAG_core
     * and blibs_TAG_data, which {@link #stop} drops with the server's core rows.
     */
    public static CraftServer paper(Path dir, String tag, String... ymls) throws Exception {
        if (!Files.exists(dir.resolve("plugins/BLibs/config.yml"))) {
            schema();
            sql("CREATE DATABASE IF NOT EXISTS blibs_" + tag + "_core");
            sql("CREATE DATABASE IF NOT EXISTS blibs_" + tag + "_data");
            write(dir, "config.yml", "Database: (core|data)", "Database: blibs_" + tag + "_$1", "ServerName: ''", "ServerName: blibs_" + tag);
        }
        CraftServer server = StandInServer.start(dir.toFile(), "1.21.4");
        ClassLoader loader = Harness.class.getClassLoader();
        for (String yml : ymls) server.enablePlugin(server.loadPlugin(loader, loader.getResource(yml)));
        server.enablePlugin(server.loadPlugin(loader, loader.getResource("plugin.yml")));
        return server;
    }

    public static void stop(CraftServer server, String tag) {
        server.stop();
        sql("DROP DATABASE IF EXISTS blibs_" + tag + "_core");
        sql("DROP DATABASE IF EXISTS blibs_" + tag + "_data");
        sql("DELETE FROM core.DataServer WHERE server = ?", "blibs_" + tag);
        sql("DELETE FROM core.Access WHERE server = ?", "blibs_" + tag);
    }

    /** What the player is told in answer to a command. */
    public static List<String> said(CraftPlayer player, String command) {
        player.inbox().clear();
        ((CraftServer) Bukkit.getServer()).runPlayerCommand(player, command);
        return player.inbox().lines();
    }

    /** A BungeeCord plug-in named BLibs on the proxy stand-in (started in dir if it is not running yet). */
    public static Plugin bungeePlugin(File dir) throws Exception {
        PluginDescription description = new PluginDescription();
        description.setName("BLibs");
        description.setMain(Plugin.class.getName());
        return StandInProxy.start(dir).add(description);
    }

    /** BLibs's proxy side, loaded through its bungee.yml and enabled. */
    public static Bungee bungee(StandInProxy proxy) throws Exception {
        try (InputStream in = Harness.class.getClassLoader().getResourceAsStream("bungee.yml")) {
            return (Bungee) proxy.add(in);
        }
    }

    /** Waits up to 10 s for the condition; what shows the state on failure. */
    public static void await(BooleanSupplier condition, Object... what) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean(), () -> "not reached in 10 s: " + Arrays.toString(what));
    }

    /** The messages the logger logs from now on. */
    public static List<String> log(Logger logger) {
        List<String> lines = new CopyOnWriteArrayList<>();
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { lines.add(record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return lines;
    }

    private Harness() {}
}
