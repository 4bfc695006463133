// Stand-in replacement for the unserved SQL builder library.
package cz.lorvivex.blibs.impl.sql;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SQLConnectionBuilder {

    private final String url, user, password;
    private final List<String> drivers = new ArrayList<>();
    private final Map<String, String> params = new LinkedHashMap<>();

    private SQLConnectionBuilder(String url, String user, String password, String driver) {
        this.url = url;
        this.user = user;
        this.password = password;
        this.drivers.add(driver);
    }

    public static SQLConnectionBuilder of(String host, int port, String database, String user, String password) {
        return new SQLConnectionBuilder("jdbc:mysql://" + host + ":" + port + "/" + database, user, password, "org.mariadb.jdbc.Driver");
    }

    public static SQLConnectionBuilder ofSQLite(String path) {
        return new SQLConnectionBuilder("jdbc:sqlite:" + path, null, null, "org.sqlite.JDBC");
    }

    // Loaded by name before connecting when present; a missing class is skipped.
    public SQLConnectionBuilder withDriver(String driverClass) {
        drivers.add(driverClass);
        return this;
    }

    public SQLConnectionBuilder withParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public SQLDatabaseConnection build() {
        StringBuilder full = new StringBuilder(url);
        if (url.startsWith("jdbc:mysql:")) {
            // The MariaDB driver takes the MySQL scheme only with this flag; a MySQL driver ignores it.
            params.forEach((k, v) -> full.append(full.indexOf("?") < 0 ? '?' : '&').append(k).append('=').append(v));
            full.append(full.indexOf("?") < 0 ? '?' : '&').append("permitMysqlScheme");
        }
        return new SQLDatabaseConnection(full.toString(), user, password, List.copyOf(drivers));
    }
}
