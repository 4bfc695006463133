// Stand-in replacement for the unserved SQL builder library.
package cz.lorvivex.blibs.impl.sql.api.data;

import java.util.LinkedHashMap;

// One result row: column name -> value.
public class Row extends LinkedHashMap<String, Object> {
}
