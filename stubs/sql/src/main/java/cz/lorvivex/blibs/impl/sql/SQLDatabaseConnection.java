// Stand-in replacement for the unserved SQL builder library.
package cz.lorvivex.blibs.impl.sql;

import cz.lorvivex.blibs.impl.sql.api.data.QueryResult;
import cz.lorvivex.blibs.impl.sql.internal.impl.DefaultObjectMapper;
import cz.lorvivex.blibs.impl.sql.internal.query.QueryNode;
import cz.lorvivex.blibs.impl.sql.naming.SnakeCaseNamingStrategy;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.sql.RowSetMetaData;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetFactory;
import javax.sql.rowset.RowSetProvider;

// One JDBC connection shared by all threads: every statement runs under this object's lock, and query
// results are handed back as disconnected copies, readable after the lock is released.
public class SQLDatabaseConnection {

    private final String url, user, password;
    private final List<String> drivers;
    private volatile Connection connection;
    private volatile Throwable lastError;
    private RowSetFactory rowSets;

    SQLDatabaseConnection(String url, String user, String password, List<String> drivers) {
        this.url = url;
        this.user = user;
        this.password = password;
        this.drivers = drivers;
    }

    public synchronized boolean connect() {
        for (String driver : drivers) {
            try {
                Class.forName(driver);
            } catch (ClassNotFoundException ignored) {
            }
        }
        try {
            close();
            connection = open();
            return true;
        } catch (SQLException | RuntimeException e) {
            lastError = e;
            return false;
        }
    }

    private Connection open() throws SQLException {
        if (url.startsWith("jdbc:sqlite:")) {
            File parent = new File(url.substring("jdbc:sqlite:".length())).getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            return DriverManager.getConnection(url);
        }
        return DriverManager.getConnection(url, user, password);
    }

    // Reopens a connection that the driver closed (e.g. after the server dropped it).
    private Connection live() throws SQLException {
        if (connection == null) throw new SQLException("Not connected");
        if (connection.isClosed()) connection = open();
        return connection;
    }

    private PreparedStatement prepare(QueryNode node) throws SQLException {
        PreparedStatement statement = live().prepareStatement(node.getQuery());
        Object[] params = node.getParams();
        for (int i = 0; i < params.length; i++) statement.setObject(i + 1, params[i]);
        return statement;
    }

    public synchronized QueryResult exec(QueryNode node) {
        try (PreparedStatement statement = prepare(node)) {
            statement.execute();
            return new QueryResult(true, null);
        } catch (SQLException e) {
            lastError = e;
            return new QueryResult(false, e.getMessage());
        }
    }

    public synchronized ResultSet queryRaw(QueryNode node) throws SQLException {
        try (PreparedStatement statement = prepare(node); ResultSet result = statement.executeQuery()) {
            if (rowSets == null) rowSets = RowSetProvider.newFactory();
            CachedRowSet copy = rowSets.createCachedRowSet();
            copy.populate(result);
            // The copy finds columns by name; make that the label, so aliases ("AS x") resolve as in JDBC.
            ResultSetMetaData source = result.getMetaData();
            RowSetMetaData target = (RowSetMetaData) copy.getMetaData();
            for (int i = 1; i <= source.getColumnCount(); i++) target.setColumnName(i, source.getColumnLabel(i));
            return copy;
        }
    }

    public boolean isConnected() {
        return connection != null;
    }

    public synchronized void close() {
        if (connection == null) return;
        try {
            connection.close();
        } catch (SQLException e) {
            lastError = e;
        }
        connection = null;
    }

    public Throwable getLastError() {
        return lastError;
    }

    // Creates the table for the model's fields (snake_case columns) or adds the columns it lacks.
    public synchronized boolean synchronizeModel(Class<?> model, String table) {
        SnakeCaseNamingStrategy naming = new SnakeCaseNamingStrategy();
        List<Field> fields = DefaultObjectMapper.fields(model);
        try (Statement statement = live().createStatement()) {
            StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
            for (int i = 0; i < fields.size(); i++)
                create.append(i == 0 ? "" : ", ").append(column(naming.fieldNameToColumn(fields.get(i).getName()), fields.get(i).getType()));
            statement.execute(create.append(')').toString());

            Set<String> existing = new HashSet<>();
            try (ResultSet columns = live().getMetaData().getColumns(live().getCatalog(), null, table, null)) {
                while (columns.next()) existing.add(columns.getString("COLUMN_NAME").toLowerCase());
            }
            for (Field field : fields) {
                String name = naming.fieldNameToColumn(field.getName());
                if (!existing.contains(name)) statement.execute("ALTER TABLE " + table + " ADD COLUMN " + column(name, field.getType()));
            }
            return true;
        } catch (SQLException e) {
            lastError = e;
            return false;
        }
    }

    private static String column(String name, Class<?> type) {
        String sqlType = switch (type.getSimpleName()) {
            case "int", "Integer", "short", "Short", "byte", "Byte" -> "INT";
            case "long", "Long" -> "BIGINT";
            case "boolean", "Boolean" -> "BOOLEAN";
            case "double", "Double", "float", "Float" -> "DOUBLE";
            case "char", "Character" -> "CHAR(1)";
            default -> "JSON";
        };
        return "`" + name + "` " + sqlType;
    }
}
