/*
 * Runs SQL through a HikariCP pool that connect builds from the ConnectionInfo, so connect must
 * come before any statement, since every statement reads dataSource. Each statement runs on the
 * given executor with a pooled connection and binds its parameters by position. Rows are copied
 * into a CachedRowSet before that connection is closed. A SQLException prints its stack trace and
 * resolves the future to false or null instead of failing it.
 */
package cz.lorvivex.blibs.shared.databases.hikari;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import cz.lorvivex.blibs.shared.databases.ConnectionInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * A HikariCP pool. Query results are copied out before the pooled connection goes back, so the
 * caller can read them at leisure and need not close them.
 */
public class HikariDatabaseConnection implements DatabaseConnection {

    private final ConnectionInfo info;
    private final ExecutorService executor;
    private HikariDataSource dataSource;

    public HikariDatabaseConnection(ConnectionInfo info, ExecutorService executor) {
        this.info = info;
        this.executor = executor;
    }

    @Override
    public void connect() {
        connect("org.sqlite.SQLiteDataSource", "org.mariadb.jdbc.MariaDbDataSource");
    }

    /**
     * Opens the pool through the given DataSource classes. The pool opens its first connection
     * here, so a server that cannot be reached throws at once.
     */
    protected void connect(String sqliteDataSourceClassName, String mysqlDataSourceClassName) {
        HikariConfig config = new HikariConfig();
        if (info.isSqlLite()) {
            config.setDataSourceClassName(sqliteDataSourceClassName);
            config.addDataSourceProperty("url", "jdbc:sqlite:" + info.getFilePath());
            // One writer at a time is all a SQLite file allows.
            config.setMaximumPoolSize(1);
        } else {
            String scheme = mysqlDataSourceClassName.contains("mariadb") ? "mariadb" : "mysql";
            config.setDataSourceClassName(mysqlDataSourceClassName);
            config.addDataSourceProperty("url", "jdbc:" + scheme + "://" + info.getHost() + ":" + info.getPort() + "/" + info.getDatabase());
            config.setUsername(info.getUser());
            config.setPassword(info.getPassword());
        }
        this.dataSource = new HikariDataSource(config);
    }

    private interface StatementAction<T> {
        T run(PreparedStatement statement) throws SQLException;
    }

    /**
     * Runs on the executor; resolves to failed when the statement fails, like the ASQL connection.
     */
    private <T> CompletableFuture<T> execute(String query, int keys, Object[] parameters, T failed, StatementAction<T> action) {
        // Only SQLException is caught below; any other runtime exception thrown inside completes
        // the returned future exceptionally.
        return CompletableFuture.supplyAsync(() -> {
            // Try-with-resources hands the connection back to the pool as soon as the action
            // returns, which is why results must be copied before leaving this block.
            try (Connection connection = dataSource.getConnection();
                 PreparedStatement statement = connection.prepareStatement(query, keys)) {
                // JDBC indexes parameters from 1, so parameters[0] binds the first ? in the query.
                for (int i = 0; i < parameters.length; i++) {
                    statement.setObject(i + 1, parameters[i]);
                }
                return action.run(statement);
            } catch (SQLException e) {
                e.printStackTrace();
                return failed;
            }
        }, executor);
    }

    @Override
    public CompletableFuture<Boolean> update(String query, Object... parameters) {
        // The update count is ignored; true only means that no SQLException was thrown.
        return execute(query, Statement.NO_GENERATED_KEYS, parameters, false, statement -> {
            statement.executeUpdate();
            return true;
        });
    }

    @Override
    public CompletableFuture<ResultSet> updateGetGeneratedKeys(String query, Object... parameters) {
        // RETURN_GENERATED_KEYS must be passed when the statement is prepared, or getGeneratedKeys
        // has no keys to give back.
        return execute(query, Statement.RETURN_GENERATED_KEYS, parameters, null, statement -> {
            statement.executeUpdate();
            return copy(statement.getGeneratedKeys());
        });
    }

    @Override
    public CompletableFuture<ResultSet> query(String query, Object... parameters) {
        return execute(query, Statement.NO_GENERATED_KEYS, parameters, null, statement -> copy(statement.executeQuery()));
    }

    /**
     * populate reads every row into memory, and the try then closes the source result set before
     * the statement and the connection close around it.
     */
    private static ResultSet copy(ResultSet resultSet) throws SQLException {
        try (resultSet) {
            CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
            rows.populate(resultSet);
            return rows;
        }
    }

    @Override
    public boolean isConnected() {
        // False before connect has run and after close, because a closed HikariDataSource reports
        // that it is not running.
        return dataSource != null && dataSource.isRunning();
    }

    @Override
    public void close() {
        // Before connect there is no pool, so nothing happens; closing shuts the pool and its
        // connections down.
        if (dataSource != null) dataSource.close();
    }

    @Override
    public ConnectionInfo getInfo() {
        return info;
    }

    @Override
    public ExecutorService getExecutor() {
        return executor;
    }
}
