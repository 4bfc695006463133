package cz.lorvivex.blibs.bungee;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import standin.bungee.StandInProxy;

/**
 * Test helper: the proxy stand-in with the schema applied, the plug-in loaded from this class path through its
 * bungee.yml, what the proxy logs, and MariaDB access.
 */
final class ProxyHarness {
    static final List<String> log = new CopyOnWriteArrayList<>();
    static StandInProxy proxy;

    static synchronized StandInProxy start() throws Exception {
        if (proxy != null) return proxy;
        try (InputStream in = ProxyHarness.class.getClassLoader().getResourceAsStream("schema.sql")) {
            for (String statement : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";"))
                if (!statement.isBlank()) sql(statement);
        }
        proxy = StandInProxy.start(new File("target/proxy"));
        proxy.getLogger().addHandler(new Handler() {
            @Override public void publish(LogRecord record) { log.add(record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return proxy;
    }

    static Bungee enable() throws Exception {
        try (InputStream in = Bungee.class.getClassLoader().getResourceAsStream("bungee.yml")) {
            return (Bungee) start().add(in);
        }
    }

    /** Runs one statement; a query gives its first column of the first row, else -1. */
    static int sql(String statement, Object... values) throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
             PreparedStatement ps = c.prepareStatement(statement)) {
            for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
            if (!ps.execute()) return -1;
            ResultSet rs = ps.getResultSet();
            return rs.next() ? rs.getInt(1) : -1;
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        if (!condition.getAsBoolean()) throw new AssertionError("not reached in 5 s");
    }

    private ProxyHarness() {}
}
