// Stand-in replacement for the unserved SQL builder library.
package cz.lorvivex.blibs.impl.sql.api.options;

public interface NamingStrategy {

    String fieldNameToColumn(String fieldName);
}
