/*
 * Gives shared code a plugin's data directory, logger, Redis handler and a database handler whose
 * connection type can be any DatabaseConnection subtype.
 */
package cz.lorvivex.blibs.shared;

import cz.lorvivex.blibs.shared.databases.DatabaseHandler;
import cz.lorvivex.blibs.shared.databases.hikari.DatabaseConnection;
import cz.lorvivex.blibs.shared.redis.RedisHandler;

import java.util.logging.Logger;

public interface BLibsPlugin {
    String dataDirectory();
    Logger logger();
    RedisHandler getRedisHandler();
    DatabaseHandler<? extends DatabaseConnection> getDatabaseHandler();
}
