package cz.lorvivex.blibs.shared.databases.hikari;

import cz.lorvivex.blibs.shared.databases.ConnectionInfo;

import java.sql.ResultSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

/**
 * A database connection that runs raw SQL with ? parameters on an executor. The MySQL and SQLite
 * variants run the same statement; the dialect is the caller's choice.
 */
public interface DatabaseConnection {

    /**
     * Throws when the database cannot be reached.
     */
    void connect();

    CompletableFuture<Boolean> update(String query, Object... parameters);

    default CompletableFuture<Boolean> updateMySQL(String query, Object... parameters) {
        return update(query, parameters);
    }

    default CompletableFuture<Boolean> updateSQLite(String query, Object... parameters) {
        return update(query, parameters);
    }

    CompletableFuture<ResultSet> updateGetGeneratedKeys(String query, Object... parameters);

    CompletableFuture<ResultSet> query(String query, Object... parameters);

    default CompletableFuture<ResultSet> queryMySQL(String query, Object... parameters) {
        return query(query, parameters);
    }

    default CompletableFuture<ResultSet> querySQLite(String query, Object... parameters) {
        return query(query, parameters);
    }

    boolean isConnected();

    void close();

    ConnectionInfo getInfo();

    ExecutorService getExecutor();
}
