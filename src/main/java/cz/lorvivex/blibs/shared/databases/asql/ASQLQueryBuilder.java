/*
 * Entry points for building select, insert, delete, upsert and update queries.
 * ASQLDatabaseConnection implements them, handing each new query its current connection, and its
 * async method completes with one of them.
 */
package cz.lorvivex.blibs.shared.databases.asql;

import cz.lorvivex.blibs.impl.sql.internal.query.DeleteQuery;
import cz.lorvivex.blibs.impl.sql.internal.query.InsertQuery;
import cz.lorvivex.blibs.impl.sql.internal.query.SelectQuery;
import cz.lorvivex.blibs.impl.sql.internal.query.UpdateQuery;
import cz.lorvivex.blibs.impl.sql.internal.query.UpsertQuery;

public interface ASQLQueryBuilder {

    SelectQuery select();

    SelectQuery select(String... columns);

    InsertQuery insert();

    DeleteQuery delete();

    UpsertQuery upsert();

    UpdateQuery update();
}
