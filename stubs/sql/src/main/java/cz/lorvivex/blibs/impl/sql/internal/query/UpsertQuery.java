// Stand-in replacement for the unserved SQL builder library.
package cz.lorvivex.blibs.impl.sql.internal.query;

import cz.lorvivex.blibs.impl.sql.SQLDatabaseConnection;

public class UpsertQuery {

    private final SQLDatabaseConnection connection;

    public UpsertQuery(SQLDatabaseConnection connection) {
        this.connection = connection;
    }
}
