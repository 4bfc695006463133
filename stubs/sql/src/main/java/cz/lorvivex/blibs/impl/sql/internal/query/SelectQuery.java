// Stand-in replacement for the unserved SQL builder library.
package cz.lorvivex.blibs.impl.sql.internal.query;

import cz.lorvivex.blibs.impl.sql.SQLDatabaseConnection;

public class SelectQuery {

    private final SQLDatabaseConnection connection;
    private final String[] columns;

    public SelectQuery(SQLDatabaseConnection connection, String... columns) {
        this.connection = connection;
        this.columns = columns;
    }
}
