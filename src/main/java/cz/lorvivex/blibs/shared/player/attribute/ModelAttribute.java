/*
 * Persists one named value per player in MySQL, either in its own table or as one column of a
 * ModelAttributeCluster's shared table. Boxed primitives are stored as they are, and every other
 * type, String included, goes through Gson JSON. setValue and getValue first run createTable once.
 * Then they upsert or select the row keyed by user, and getValue returns defaultValue when no row
 * exists.
 */
package cz.lorvivex.blibs.shared.player.attribute;

import com.google.common.primitives.Primitives;
import com.google.gson.Gson;

import cz.lorvivex.blibs.impl.sql.api.options.NamingStrategy;
import cz.lorvivex.blibs.impl.sql.naming.SnakeCaseNamingStrategy;
import cz.lorvivex.blibs.shared.databases.hikari.DatabaseConnection;
import cz.lorvivex.blibs.shared.utils.DbUtils;

import java.util.function.Function;

/**
 * An attribute that uses Gson to serialize its content.
 * Wrapper types are stored in DB as they are, other types as JSON.<br>
 *
 * This attribute has its own table in database when used alone, or shares the table of its {@link ModelAttributeCluster}.<br>
 */
public class ModelAttribute<T> implements PlayerAttribute<T>, CacheableAttribute {
    /**
     * Gives the column name and, outside a cluster, the part after player_ in the table name.
     */
    private static final NamingStrategy NAMING_STRATEGY = new SnakeCaseNamingStrategy();

    private final DatabaseConnection connection;
    private final String user;
    private final String name;
    private final Class<T> type;
    private final T defaultValue;
    private ModelAttributeCluster<?> cluster = null;
    /**
     * True once the table exists, whether this attribute or a cluster sibling created it; a true
     * value blocks joining a cluster.
     */
    private boolean tableChecked = false;
    private boolean insideCached = false;

    protected ModelAttribute(DatabaseConnection connection, String user, String name, Class<T> type, T defaultValue) {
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
        createTable();
        // When insideCached, the setter gets null: the caching wrapper writes through setValue(T),
        // whose setter ignores the current value, so the SELECT is skipped.
        Object value = valueSetter.apply(insideCached ? null : getValue()),
            _value = value;
        if (!Primitives.isWrapperType(type))
            _value = new Gson().toJson(value);

        // Parameters are user, value, value: the second copy fills the UPDATE clause, which fires
        // because createTable makes user the primary key.
        String query = "INSERT INTO " + getTableName() + " (user, " + getColName() + ") VALUES (?, ?) ON DUPLICATE KEY UPDATE " + getColName() + " = ?";
        return connection.updateMySQL(query, user, _value, _value).join();
    }

    @Override
    public T getValue() {
        createTable();
        String query = "SELECT `" + getColName() + "` FROM " + getTableName() + " WHERE user = ?";
        return connection.queryMySQL(query, user).thenApply(resultSet -> {
            try (resultSet) {
                // No row for this user yields defaultValue, which may be null.
                if (!resultSet.next())
                    return defaultValue;
                if (Primitives.isWrapperType(type))
                    return (T) resultSet.getObject(getColName());
                return new Gson().fromJson(resultSet.getString(getColName()), type);
            } catch (Exception e) {
                // join surfaces this wrapped in a CompletionException.
                throw new RuntimeException(e);
            }
        }).join();
    }

    public String getTableName() {
        return getCluster() == null
            ? "player_" + NAMING_STRATEGY.fieldNameToColumn(name)
            : getCluster().getTable();
    }

    public String getColName() {
        return NAMING_STRATEGY.fieldNameToColumn(name);
    }

    /**
     * A model-object default gives JSON DEFAULT '<its JSON>'; a null default leaves the type
     * followed by a trailing space.
     */
    public String getColType() {
        String prefix;
        if (Primitives.isWrapperType(type))
            prefix = DbUtils.buildColType(type);
        else
            prefix = "JSON";

        String suffix = "";
        if (defaultValue != null) {
            suffix = "DEFAULT ";
            // Checked first, so a String default is quoted raw rather than JSON-encoded.
            if (defaultValue instanceof String) {
                suffix += "'" + defaultValue + "'";
            } else if (Primitives.isWrapperType(type)) {
                suffix += defaultValue.toString();
            } else {
                suffix += "'" + new Gson().toJson(defaultValue) + "'";
            }
        }

        return prefix + " " + suffix;
    }

    protected void createTable() {
        if (tableChecked || (getCluster() != null && getCluster().isTableChecked()))
            return;

        // In a cluster the column list covers every registered attribute, so the first member to
        // run this creates the whole shared table.
        connection.updateMySQL("CREATE TABLE IF NOT EXISTS " + getTableName() + " (user VARCHAR(36) NOT NULL, " + (getCluster() != null ? getCluster().getColsModel() : (getColName() + " " + getColType())) + ", PRIMARY KEY (user))").join();

        tableChecked = true;
        // Marks each sibling too, so none of them issues its own CREATE statement.
        if (getCluster() != null)
            getCluster().getAttributes().forEach(attr -> attr.tableChecked = true);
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

    public ModelAttributeCluster<?> getCluster() {
        return cluster;
    }

    public boolean isTableChecked() {
        return tableChecked;
    }

    @Override
    public boolean isInsideCached() {
        return insideCached;
    }

    protected void setCluster(ModelAttributeCluster<?> cluster) {
        this.cluster = cluster;
    }
}
