// Stand-in replacement for the unserved SQL builder library.
package cz.lorvivex.blibs.impl.sql.naming;

import cz.lorvivex.blibs.impl.sql.api.options.NamingStrategy;

public class SnakeCaseNamingStrategy implements NamingStrategy {

    @Override
    public String fieldNameToColumn(String fieldName) {
        // "lastSeenIP" -> "last_seen_ip", "HTTPServer" -> "http_server"
        return fieldName.replaceAll("([a-z0-9])([A-Z])", "$1_$2").replaceAll("([A-Z]+)([A-Z][a-z])", "$1_$2").toLowerCase();
    }
}
