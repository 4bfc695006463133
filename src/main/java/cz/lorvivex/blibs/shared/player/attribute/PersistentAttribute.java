/*
 * Keeps each player attribute as a (user, name, value) row in the shared player_persistent table,
 * with boxed primitives stored directly and other types as Gson JSON. setValue upserts that row
 * and getValue reads it back, returning defaultValue when none exists; no table is created here.
 */
package cz.lorvivex.blibs.shared.player.attribute;

import com.google.common.primitives.Primitives;
import com.google.gson.Gson;

import cz.lorvivex.blibs.shared.databases.hikari.DatabaseConnection;
import cz.lorvivex.blibs.shared.utils.DbUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

/**
 * Attribute stored as a name/value record in the shared player_persistent table.
 * @param <T> Attribute value type
 */
public class PersistentAttribute<T> implements PlayerAttribute<T>, CacheableAttribute {
    private final DatabaseConnection connection;
    private final String user, name;
    private final Class<T> type;
    private final T defaultValue;
    /**
     * Set when a caching wrapper holds this attribute; setValue then skips reading the current
     * value, since the wrapper writes through setValue(T).
     */
    private boolean insideCached = false;

    protected PersistentAttribute(DatabaseConnection connection, String user, String name, Class<T> type, T defaultValue) {
        this.connection = connection;
        this.user = user;
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    @Override
    public void setInsideCachedAttribute(boolean insideCachedAttribute) {
        this.insideCached = insideCachedAttribute;
    }

    @Override
    public boolean setValue(Function<T, T> valueSetter) {
        try {
            Object value = valueSetter.apply(insideCached ? null : getValue()),
                _value = value;
            // A String type fails Guava's wrapper test, so strings are stored as JSON text with
            // quotes.
            if (!Primitives.isWrapperType(type))
                _value = new Gson().toJson(value);

            // Without a unique key covering user and name, the ON DUPLICATE KEY branch never fires
            // and each write adds a row.
            String query = "INSERT INTO player_persistent (user, name, value) VALUES (?, ?, ?) ON DUPLICATE KEY UPDATE value = ?";
            // Parameters are user, name, value, value; the last feeds the UPDATE clause, and get()
            // blocks until the write finishes.
            return connection.updateMySQL(query, user, name, _value, _value).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public T getValue() {
        String query = "SELECT `value` FROM player_persistent WHERE user = ? AND name = ?";
        try (ResultSet resultSet = connection.queryMySQL(query, user, name).get()) {
            // A missing row yields defaultValue, which may be null.
            if (!resultSet.next())
                return defaultValue;
            if (Primitives.isWrapperType(type))
                return (T) DbUtils.parsePrimitive(resultSet, "value", type);
            else
                return new Gson().fromJson(resultSet.getString("value"), type);
        } catch (InterruptedException | ExecutionException | SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {

    }

    @Override
    public DatabaseConnection getConnection() {
        return connection;
    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class<T> getType() {
        return type;
    }

    @Override
    public T getDefaultValue() {
        return defaultValue;
    }

    @Override
    public boolean isInsideCached() {
        return insideCached;
    }
}
