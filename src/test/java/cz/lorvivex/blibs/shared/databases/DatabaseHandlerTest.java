/*
 * Runs each test once per connection factory, ASQL and Hikari, against a MariaDB server reached
 * through Harness.sql and a SQLite file in a temporary plug-in folder. The first test loads the
 * Core and Data databases from the bundled config and does a create, insert and select round trip
 * on each one. The second test points a config at a closed port and expects the load to fail
 * without registering the database. The shared schema is created once before all runs and dropped
 * after them.
 */
package cz.lorvivex.blibs.shared.databases;

import cz.lorvivex.blibs.Harness;
import cz.lorvivex.blibs.shared.databases.hikari.DatabaseConnection;
import cz.lorvivex.blibs.shared.dataholder.Config;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import net.md_5.bungee.api.plugin.Plugin;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.BiFunction;

import static cz.lorvivex.blibs.Harness.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DatabaseHandlerTest {
    private static final String CORE = "blibs_test_core";
    @TempDir
    static File dir;
    /**
     * Built once from the temporary directory and shared by both parameterized runs of each test.
     */
    static Plugin plugin;

    @BeforeAll
    static void createDatabase() throws Exception {
        sql("CREATE DATABASE IF NOT EXISTS " + CORE);
        plugin = Harness.bungeePlugin(dir);
    }

    @AfterAll
    static void dropDatabase() {
        sql("DROP DATABASE IF EXISTS " + CORE);
    }

    /**
     * Each test marked with this source runs once for every factory listed here.
     */
    static List<BiFunction<ConnectionInfo, ExecutorService, ? extends DatabaseConnection>> factories() {
        return List.of(ConnectionFactories.ASQL, ConnectionFactories.HIKARI);
    }

    @ParameterizedTest
    @MethodSource("factories")
    <C extends DatabaseConnection> void loadsCoreOnMariaDbAndDataOnSqlite(BiFunction<ConnectionInfo, ExecutorService, C> factory) throws Exception {
        // The bundled config is changed in memory so that Core uses the test schema and Data
        // becomes a SQLite file, which the assertions below expect under plugins/BLibs.
        Config cfg = Config.loadFromPlugin(plugin, "config.yml", "config.yml")
                .set("Core.Database", CORE)
                .set("Data.File", "data.db");
        DatabaseHandler<C> handler = new DatabaseHandler<>(plugin, factory);
        assertTrue(handler.loadDatabases(cfg));
        assertFalse(handler.getCoreDB().getInfo().isSqlLite());
        assertTrue(handler.getDataDB().getInfo().isSqlLite());
        assertTrue(new File(dir, "plugins/BLibs/data.db").isFile());

        for (C db : List.of(handler.getCoreDB(), handler.getDataDB())) {
            // The core schema outlives each parameterized run, so suffixing the connection class
            // name keeps the ASQL and Hikari runs from creating the same table twice, as long as
            // the two factories return different classes.
            String table = "round_trip_" + db.getClass().getSimpleName();
            assertTrue(db.update("CREATE TABLE " + table + " (id INT PRIMARY KEY, name VARCHAR(16))").get());
            assertTrue(db.update("INSERT INTO " + table + " (id, name) VALUES (?, ?)", 1, "alice").get());
            ResultSet rs = db.query("SELECT name FROM " + table + " WHERE id = ?", 1).get();
            assertTrue(rs.next());
            assertEquals("alice", rs.getString("name"));
            // Exactly one row must come back for id 1.
            assertFalse(rs.next());
        }
        // After removal the handler still hands out the core connection object, which now reports
        // itself disconnected.
        handler.removeDatabases();
        assertFalse(handler.getCoreDB().isConnected());
    }

    @ParameterizedTest
    @MethodSource("factories")
    <C extends DatabaseConnection> void unreachableServerThrowsAndIsNotRegistered(BiFunction<ConnectionInfo, ExecutorService, C> factory) {
        // Nothing listens on loopback port 1, so connecting must fail; this Config is built from a
        // bare path with no plug-in and is never saved.
        Config cfg = new Config(new File(dir, "bad.yml").getPath())
                .set("Bad.Host", "127.0.0.1").set("Bad.Port", 1).set("Bad.Database", CORE).set("Bad.User", "root");
        DatabaseHandler<C> handler = new DatabaseHandler<>(null, factory);
        // The connection failure has to surface as a RuntimeException whose cause is the
        // SQLException, and no "bad" entry may remain registered.
        RuntimeException e = assertThrows(RuntimeException.class, () -> handler.loadDatabase(null, cfg, "bad", "Bad"));
        assertInstanceOf(SQLException.class, e.getCause());
        assertNull(handler.getDatabase("bad"));
        // Cleanup still runs on a handler that holds nothing.
        handler.removeDatabases();
    }
}
