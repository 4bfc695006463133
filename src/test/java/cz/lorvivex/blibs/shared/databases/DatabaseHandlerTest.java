package cz.lorvivex.blibs.shared.databases;

import cz.lorvivex.blibs.shared.TestPlugin;
import cz.lorvivex.blibs.shared.databases.hikari.DatabaseConnection;
import cz.lorvivex.blibs.shared.dataholder.Config;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.BiFunction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DatabaseHandlerTest {
    private static final String CORE = "blibs_test_core";

    private static void mariaDb(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
             Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    @BeforeAll
    static void createDatabase() throws SQLException {
        mariaDb("CREATE DATABASE IF NOT EXISTS " + CORE);
    }

    @AfterAll
    static void dropDatabase() throws SQLException {
        mariaDb("DROP DATABASE IF EXISTS " + CORE);
    }

    static List<BiFunction<ConnectionInfo, ExecutorService, ? extends DatabaseConnection>> factories() {
        return List.of(ConnectionFactories.ASQL, ConnectionFactories.HIKARI);
    }

    @ParameterizedTest
    @MethodSource("factories")
    <C extends DatabaseConnection> void loadsCoreOnMariaDbAndDataOnSqlite(BiFunction<ConnectionInfo, ExecutorService, C> factory, @TempDir File dir) throws Exception {
        TestPlugin plugin = new TestPlugin(dir);
        Config cfg = Config.loadFromPlugin(plugin, "config.yml", "config.yml")
                .set("Core.Database", CORE)
                .set("Data.File", "data.db");
        DatabaseHandler<C> handler = new DatabaseHandler<>(plugin, factory);
        assertTrue(handler.loadDatabases(cfg));
        assertFalse(handler.getCoreDB().getInfo().isSqlLite());
        assertTrue(handler.getDataDB().getInfo().isSqlLite());
        assertTrue(new File(dir, "BLibs/data.db").isFile());

        for (C db : List.of(handler.getCoreDB(), handler.getDataDB())) {
            String table = "round_trip_" + db.getClass().getSimpleName();
            assertTrue(db.update("CREATE TABLE " + table + " (id INT PRIMARY KEY, name VARCHAR(16))").get());
            assertTrue(db.update("INSERT INTO " + table + " (id, name) VALUES (?, ?)", 1, "alice").get());
            ResultSet rs = db.query("SELECT name FROM " + table + " WHERE id = ?", 1).get();
            assertTrue(rs.next());
            assertEquals("alice", rs.getString("name"));
            assertFalse(rs.next());
        }
        handler.removeDatabases();
        assertFalse(handler.getCoreDB().isConnected());
    }

    @ParameterizedTest
    @MethodSource("factories")
    <C extends DatabaseConnection> void unreachableServerThrowsAndIsNotRegistered(BiFunction<ConnectionInfo, ExecutorService, C> factory, @TempDir File dir) {
        Config cfg = new Config(new File(dir, "bad.yml").getPath())
                .set("Bad.Host", "127.0.0.1").set("Bad.Port", 1).set("Bad.Database", CORE).set("Bad.User", "root");
        DatabaseHandler<C> handler = new DatabaseHandler<>(null, factory);
        RuntimeException e = assertThrows(RuntimeException.class, () -> handler.loadDatabase(null, cfg, "bad", "Bad"));
        assertInstanceOf(SQLException.class, e.getCause());
        assertNull(handler.getDatabase("bad"));
        handler.removeDatabases();
    }
}
