/*
 * Holds ready-made factories matching DatabaseHandler's constructor parameter, so a handler can be
 * built to create either ASQL or Hikari connections from connection info and an executor.
 */
package cz.lorvivex.blibs.shared.databases;

import cz.lorvivex.blibs.shared.databases.asql.ASQLDatabaseConnection;
import cz.lorvivex.blibs.shared.databases.hikari.HikariDatabaseConnection;

import java.util.concurrent.ExecutorService;
import java.util.function.BiFunction;

public final class ConnectionFactories {

    /**
     * Throwing here also stops instantiation through reflection.
     */
    private ConnectionFactories() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static final BiFunction<ConnectionInfo, ExecutorService, ASQLDatabaseConnection> ASQL = ASQLDatabaseConnection::new;
    public static final BiFunction<ConnectionInfo, ExecutorService, HikariDatabaseConnection> HIKARI = HikariDatabaseConnection::new;
}
