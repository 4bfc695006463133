/*
 * Adapts the SQL connection library to DatabaseConnection. connect builds an SQLite or MySQL
 * connection from ConnectionInfo, and the update and query methods run raw parameterized
 * statements on the executor passed in, returning futures. connect must run first: until then
 * isConnected is false, so update completes with false, query completes with null, and the builder
 * methods hand the query objects a null connection. The MySQL and SQLite variants are plain
 * aliases of the generic methods.
 */
package cz.lorvivex.blibs.shared.databases.asql;

import cz.lorvivex.blibs.impl.sql.SQLConnectionBuilder;
import cz.lorvivex.blibs.impl.sql.SQLDatabaseConnection;
import cz.lorvivex.blibs.impl.sql.api.data.QueryResult;
import cz.lorvivex.blibs.impl.sql.internal.query.DeleteQuery;
import cz.lorvivex.blibs.impl.sql.internal.query.InsertQuery;
import cz.lorvivex.blibs.impl.sql.internal.query.QueryNode;
import cz.lorvivex.blibs.impl.sql.internal.query.SelectQuery;
import cz.lorvivex.blibs.impl.sql.internal.query.UpdateQuery;
import cz.lorvivex.blibs.impl.sql.internal.query.UpsertQuery;
import cz.lorvivex.blibs.shared.databases.ConnectionInfo;
import cz.lorvivex.blibs.shared.databases.hikari.DatabaseConnection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

public final class ASQLDatabaseConnection implements DatabaseConnection, ASQLQueryBuilder {

    private final ConnectionInfo info;
    private final ExecutorService executor;
    private SQLDatabaseConnection connection = null;

    @Override
    public void connect() {
        // The newer class name is tried first; if it is not on the classpath, the older driver
        // name is used instead.
        String driver = "com.mysql.cj.jdbc.MysqlDataSource";
        try {
            Class.forName(driver);
        } catch (ClassNotFoundException e) {
            driver = "com.mysql.jdbc.Driver";
        }

        // The SQLite branch needs only the file path, while the MySQL branch adds the chosen
        // driver and URL parameters. Both branches end in the same build call.
        this.connection = (info.isSqlLite()
                ? SQLConnectionBuilder.ofSQLite(info.getFilePath())
                : SQLConnectionBuilder.of(info.getHost(), info.getPort(), info.getDatabase(), info.getUser(), info.getPassword())
                            .withDriver(driver)
                            .withParam("useSSL", "false")
                            .withParam("useUnicode", "true")
                            .withParam("characterEncoding", "utf8")
                            .withParam("autoReconnect", "true")
                            .withParam("allowPublicKeyRetrieval", "true"))
                .build();

        // A failed connect throws with the library's last error as the cause.
        // DatabaseHandler.loadDatabase calls connect before storing the connection, so a failure
        // propagates and nothing is stored.
        if (!this.connection.connect()) {
            throw new RuntimeException("Failed to connect to database", this.connection.getLastError());
        }
    }

    @Override
    public CompletableFuture<Boolean> updateMySQL(String query, Object... parameters) {
        return update(query, parameters);
    }

    @Override
    public CompletableFuture<Boolean> updateSQLite(String query, Object... parameters) {
        return update(query, parameters);
    }

    @Override
    public CompletableFuture<Boolean> update(String query, Object... parameters) {
        // Runs on the shared executor. A disconnected state yields false without any output, while
        // a rejected query is printed and also yields false, so callers only ever see the boolean.
        return CompletableFuture.supplyAsync(() -> {
            if(!isConnected()) return false;
            final QueryResult result = this.connection.exec(QueryNode.fromRawQuery(query, parameters));
            if(result.isSuccessful()) return true;
            try {
                // The exception exists only to print a stack trace carrying the query text and
                // reject message; it never leaves the lambda.
                throw new SQLException("Failed to execute query: " + query + " (" + result.getRejectMessage() + ")");
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
        }, this.executor);
    }

    @Override
    public CompletableFuture<ResultSet> updateGetGeneratedKeys(String query, Object... parameters) {
        return null;
    }

    @Override
    public CompletableFuture<ResultSet> queryMySQL(String query, Object... parameters) {
        return query(query, parameters);
    }

    @Override
    public CompletableFuture<ResultSet> querySQLite(String query, Object... parameters) {
        return query(query, parameters);
    }

    @Override
    public CompletableFuture<ResultSet> query(String query, Object... parameters) {
        // Both a disconnected state and an SQLException complete the future with null rather than
        // failing it, so callers must check the ResultSet for null.
        return CompletableFuture.supplyAsync(() -> {
            if(!isConnected()) return null;
            try {
                return this.connection.queryRaw(QueryNode.fromRawQuery(query, parameters));
            } catch (SQLException e) {
                e.printStackTrace();
                return null;
            }
        }, this.executor);
    }

    public CompletableFuture<ASQLQueryBuilder> async() {
        // Completes with this same connection once an executor thread runs the task, giving
        // callers a future to chain builder calls onto.
        return CompletableFuture.supplyAsync(() -> this, this.executor);
    }

    @Override
    public SelectQuery select() {
        // Every builder method wraps whatever the connection field holds at call time.
        return new SelectQuery(this.connection);
    }

    @Override
    public SelectQuery select(String... columns) {
        return new SelectQuery(this.connection, columns);
    }

    @Override
    public InsertQuery insert() {
        return new InsertQuery(this.connection);
    }

    @Override
    public DeleteQuery delete() {
        return new DeleteQuery(this.connection);
    }

    @Override
    public UpsertQuery upsert() {
        return new UpsertQuery(this.connection);
    }

    @Override
    public UpdateQuery update() {
        return new UpdateQuery(this.connection);
    }

    @Override
    public boolean isConnected() {
        // The field stays null until connect runs. After a failed connect it is set but reports
        // not connected, so both checks are needed.
        return this.connection != null && this.connection.isConnected();
    }

    @Override
    public void close() {
        // Does nothing if connect was never called.
        if(this.connection != null) this.connection.close();
    }

    /**
     * The parameter order matches BiFunction<ConnectionInfo, ExecutorService, ...>, which lets
     * ConnectionFactories.ASQL refer to this constructor as ASQLDatabaseConnection::new.
     */
    public ASQLDatabaseConnection(ConnectionInfo info, ExecutorService executor) {
        this.info = info;
        this.executor = executor;
    }

    @Override
    public ConnectionInfo getInfo() {
        return this.info;
    }

    @Override
    public ExecutorService getExecutor() {
        return this.executor;
    }

    /**
     * Returns null before connect has been called.
     */
    public SQLDatabaseConnection getConnection() {
        return this.connection;
    }
}
