package cz.lorvivex.blibs.shared.databases;

import com.google.common.collect.Lists;

import cz.lorvivex.blibs.shared.databases.hikari.DatabaseConnection;
import cz.lorvivex.blibs.shared.dataholder.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

public final class DatabaseHandler<C extends DatabaseConnection> {
    private final Object plugin;
    private final BiFunction<ConnectionInfo, ExecutorService, C> connectionFactory;
    private final Map<String, C> databases = new HashMap<>();
    /**
     * With no core threads and a SynchronousQueue, each task goes straight to an idle thread or
     * starts a new one. Idle threads die after 60 s. Past 10000 concurrent tasks, submissions are
     * rejected.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 10000, 60L, TimeUnit.SECONDS, new SynchronousQueue<>());

    private C CoreDB;
    private C DataDB;

    public DatabaseHandler(Object plugin, BiFunction<ConnectionInfo, ExecutorService, C> connectionFactory) {
        this.plugin = plugin;
        this.connectionFactory = connectionFactory;
    }

    public boolean loadDatabases(Config cfg) {
        // Reads config paths "Core" and "Data". The result is always true; failures come out as
        // exceptions from connect().
        CoreDB = loadDatabase(plugin,cfg, "Core", "Core");
        DataDB = loadDatabase(plugin,cfg, "Data", "Data");
        return true;
    }

    public void loadDatabasesForTest(ConnectionInfo info) {
        CoreDB = loadDatabase("Core", info);
        DataDB = loadDatabase("Data", info);
    }

    /**
     * Load the core and data databases from separate connection info.
     * @param core ConnectionInfo for core database
     * @param data ConnectionInfo for data database
     */
    public void paperCoreTest(ConnectionInfo core, ConnectionInfo data) {
        CoreDB = loadDatabase("Core", core);
        DataDB = loadDatabase("Data", data);
    }

    /**
     * Load a SQLite database from a file
     * @param plugin Instance of plugin
     * @param name Database name
     * @param filename Filename in data folder
     */
    public C loadSQLite(Object plugin, String name, String filename) {
        return loadDatabase(plugin,null,name, filename);
    }

    /**
     * Load a MySQL database with default location
     * @param plugin Instance of plugin
     * @param config Config to read from
     * @param name Database name
     */
    public C loadDatabase(Object plugin, Config config, String name) {
        return loadDatabase(plugin, config, name, "MySQL");
    }


    /**
     * Load a MySQL database with provided config location
     * @param plugin Instance of plugin
     * @param config Config to read from
     * @param name Database name
     * @param path Path in config from where we read
     */
    public C loadDatabase(Object plugin, Config config, String name, String path) {
        return loadDatabase(name, ConnectionInfo.load(plugin, config, path));
    }


    /**
     * Load a database with provided name and config
     * @param name Database name
     * @param info ConnectionInfo for database
     */
    public C loadDatabase(String name, ConnectionInfo info){
        // Connections are keyed by name and reused while connected. A later call with the same
        // name but different info returns the existing connection and ignores that info.
        C connection = databases.get(name);
        // If there is no connection or it is no longer connected,
        // replace it with a new one.
        if(connection == null || !connection.isConnected()) {
            databases.remove(name);

            connection = this.connectionFactory.apply(info, executor);
            // connect() runs before put, so if it throws, the name stays unregistered.
            connection.connect();
            databases.put(name, connection);
        }
        return connection;
    }

    public void removeDatabases() {
        // Stops new submissions first, then gives running tasks up to 5 s before their connections
        // are closed.
        executor.shutdown();

        try {
            if (executor.awaitTermination(5, TimeUnit.SECONDS)) {
                System.out.println("Thread pool of databases successfully terminated");
            } else {
                System.out.println("Thread pool of databases didn't finish all the tasks in time");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        for (DatabaseConnection database : Lists.newArrayList(databases.values())) {
            if (database != null) {
                database.close();
            }
        }

        databases.clear();
        // Interrupts any task still running after the wait. The executor cannot restart, so the
        // handler cannot serve new connections after this.
        executor.shutdownNow();
    }


    /**
     * Access database that has been loaded.
     * @param name Database name
     * @return The database that has been loaded or null if it hasn't been loaded
     */
    public C getDatabase(String name) {
        return databases.get(name);
    }

    /**
     * Returns the instance stored when the databases were loaded. A later loadDatabase("Core",
     * ...) replaces the map entry but not this field.
     */
    public C getCoreDB() {
        return CoreDB;
    }

    public C getDataDB() {
        return DataDB;
    }

}
