/*
 * Opens a Hikari-backed connection by passing one SQLite and one MySQL data source class name to
 * the parent's connect. Construction may first switch the calling thread's context class loader to
 * a given dependency loader.
 */
package cz.lorvivex.blibs.shared.databases.velocity;

import cz.lorvivex.blibs.shared.databases.ConnectionInfo;
import cz.lorvivex.blibs.shared.databases.hikari.HikariDatabaseConnection;

import java.util.concurrent.ExecutorService;

public class CustomVelocityImpl extends HikariDatabaseConnection {

    public CustomVelocityImpl(ConnectionInfo connectionInfo, ExecutorService workers, ClassLoader dependencyClassLoader) {
        super(connectionInfo, workers);
        // A null loader leaves the thread's current context class loader unchanged.
        if (dependencyClassLoader != null)
            Thread.currentThread().setContextClassLoader(dependencyClassLoader);
    }

    @Override
    public void connect() {
        super.connect("org.sqlite.SQLiteDataSource", "me.lucko.luckperms.lib.mysql.cj.jdbc.MysqlDataSource");
    }

}
