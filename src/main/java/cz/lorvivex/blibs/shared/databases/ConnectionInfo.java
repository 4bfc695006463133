package cz.lorvivex.blibs.shared.databases;

import cz.lorvivex.blibs.shared.dataholder.Config;
import cz.lorvivex.blibs.shared.dataholder.Universal;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

import java.nio.file.Paths;

/**
 * Where a database connection goes: a SQLite file, or a MySQL/MariaDB server.
 */
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class ConnectionInfo {
    private final boolean sqlLite;
    private final String filePath;
    private final String host;
    private final int port;
    private final String database;
    private final String user;
    private final String password;

    /**
     * With no config, path is a SQLite file in the plug-in's data folder. Otherwise path is a
     * block in the config: Host, Port, Database, User and Password of a server, or File, which
     * makes it a SQLite database at that file (relative to the data folder).
     */
    public static ConnectionInfo load(Object plugin, Config config, String path) {
        if (config == null) return sqlite(plugin, path);
        String file = config.getString(path + ".File");
        if (file != null && !file.isEmpty()) return sqlite(plugin, file);
        return new ConnectionInfo(false, null,
                config.getString(path + ".Host"),
                config.getInt(path + ".Port"),
                config.getString(path + ".Database"),
                config.getString(path + ".User"),
                config.getString(path + ".Password"));
    }

    private static ConnectionInfo sqlite(Object plugin, String file) {
        return new ConnectionInfo(true, Paths.get(Universal.getPath(plugin)).resolve(file).toString(), null, 0, null, null, null);
    }
}
