// Stand-in replacement for the unserved SQL builder library.
package cz.lorvivex.blibs.impl.sql.api;

import cz.lorvivex.blibs.impl.sql.api.data.Row;

public interface ObjectMapper {

    DefsVals serializeValues(Object object);

    <T> T deserializeValues(Row row, Class<T> type);
}
