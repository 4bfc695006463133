// Stand-in replacement for the unserved SQL builder library.
package cz.lorvivex.blibs.impl.sql.internal.query;

import cz.lorvivex.blibs.impl.sql.SQLDatabaseConnection;

public class DeleteQuery {

    public DeleteQuery(SQLDatabaseConnection connection) {
    }
}
