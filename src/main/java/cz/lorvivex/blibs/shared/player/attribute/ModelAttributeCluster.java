/*
 * Maps one model object of class T onto a single table row per player, whose columns are the
 * registered ModelAttributes. getValue reads those columns into a Row for the ObjectMapper, using
 * attribute defaults when the player has no row. setValue serializes the new T and upserts every
 * column in one statement. Attributes and cache settings must be fixed before the table is first
 * created through the first attribute, and an optional in-memory copy is served while younger than
 * the configured time.
 */
package cz.lorvivex.blibs.shared.player.attribute;

import com.google.common.annotations.Beta;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import cz.lorvivex.blibs.impl.sql.api.DefsVals;
import cz.lorvivex.blibs.impl.sql.api.ObjectMapper;
import cz.lorvivex.blibs.impl.sql.api.data.Row;
import cz.lorvivex.blibs.impl.sql.internal.impl.DefaultObjectMapper;
import cz.lorvivex.blibs.impl.sql.naming.SnakeCaseNamingStrategy;
import cz.lorvivex.blibs.impl.sql.util.Pair;
import cz.lorvivex.blibs.shared.databases.asql.ASQLDatabaseConnection;
import cz.lorvivex.blibs.shared.databases.hikari.DatabaseConnection;
import cz.lorvivex.blibs.shared.utils.ArrayUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A cluster of multiple model attribute values that are in a single table / considered to be in same table.
 * @param <T> the model provider class
 */
public final class ModelAttributeCluster<T> implements DbAttribute<T> {
    private final DatabaseConnection connection;
    private final String user, table;
    private final Class<T> classModel;
    /**
     * setValue finds each column by name in the defs this mapper produces, so its naming must
     * yield the same names as each attribute's getColName.
     */
    private final ObjectMapper objectMapper = new DefaultObjectMapper(new Gson(), new SnakeCaseNamingStrategy());
    /**
     * Registration order fixes the column order in both queries, and the first entry is the one
     * that creates the table.
     */
    private final List<ModelAttribute<?>> attributes = new CopyOnWriteArrayList<>();

    /**
     * A null cacheTimeUnit means caching is off; cacheTime is counted in that unit and stays -1
     * until cached(long, TimeUnit) sets it.
     */
    private T cache = null;
    private long lastCacheMillis = 0, cacheTime = -1;
    private TimeUnit cacheTimeUnit = null;
    private boolean autoRevalidate = false;

    /**
     * Alters the database table structure corresponding to the table model
     *
     * @return true if no error occurred
     */
    @Beta
    public boolean alterUpdateTable() {
        // Only an ASQL-backed connection can synchronize the table with the model class; any other
        // connection throws.
        if (this.connection instanceof ASQLDatabaseConnection adc)
            return adc.getConnection().synchronizeModel(this.classModel, this.table);
        else
            throw new RuntimeException("The connection used is not ASQLDatabaseConnection");
    }

    /**
     * Read about cache expiration in {@link #cached(long, TimeUnit)}!
     * @throws IllegalStateException if the cluster is not {@link #isCached()}
     */
    public void revalidate() {
        if (!isCached())
            throw new IllegalStateException("The cluster is not cached");
        cache = getValue();
    }

    /**
     * Marks the cluster as cached, so read and written values are kept in memory.
     *
     * @throws IllegalArgumentException if the cluster is created ({@link #isTableChecked()})
     */
    public ModelAttributeCluster<T> cached() {
        // Cache settings freeze once any attribute has seen the table, since isTableChecked is
        // then true.
        if (isTableChecked())
            throw new IllegalArgumentException("The cluster already created a table, so it's properties can't be changed");
        this.cacheTimeUnit = TimeUnit.MILLISECONDS;
        // autoRevalidate takes effect only if set before this call; revalidate reads through
        // getValue, which also creates the table.
        if (autoRevalidate) {
            this.revalidate();
        }
        return this;
    }

    /**
     * Marks the cluster as cached; the cached value is returned until it is older than the given time.
     *
     * @param cacheTime how long the cached values should be kept
     * @param cacheTimeUnit time unit for 'cacheTime'
     * @throws IllegalArgumentException if the cluster is created ({@link #isTableChecked()})
     */
    public ModelAttributeCluster<T> cached(long cacheTime, TimeUnit cacheTimeUnit) {
        // cached() runs first, so its MILLISECONDS unit and any revalidation happen before the
        // given time and unit replace them.
        cached();
        this.cacheTime = cacheTime;
        this.cacheTimeUnit = cacheTimeUnit;
        return this;
    }

    /**
     * For internal use!
     */
    void registerAttribute(ModelAttribute<?> attribute) {
        // An attribute already backed by its own table cannot move into the shared one, and the
        // cluster accepts no new columns after its table exists.
        if (attribute.getCluster() != null)
            throw new IllegalArgumentException("Attribute '" + attribute.getName() + "' already belongs to a cluster");
        if (attribute.isTableChecked())
            throw new IllegalArgumentException("Attribute '" + attribute.getName() + "' has already been used, so it can't be part of a cluster.");
        if (isTableChecked())
            throw new IllegalArgumentException("The cluster already created a table, so no more attributes can be added");
        attribute.setCluster(this);
        attributes.add(attribute);
    }

    @Override
    public boolean setValue(Function<T, T> valueSetter) {
        String colNames = getColNames();
        String[] colNamesArray = colNames.split(", ");
        // For columns "coins, rank" this gives "?, ?, ", trimmed below to "?, ?", so the statement
        // becomes INSERT INTO t (user, coins, rank) VALUES (?, ?, ?) ON DUPLICATE KEY UPDATE coins
        // = ?, rank = ?;
        String questionMarks = Strings.repeat("?, ", colNames.split(", ").length);

        String query = "INSERT INTO " + table + " (user, " + colNames + ") VALUES (?, " + questionMarks.substring(0, questionMarks.length() - 2) + ") ON DUPLICATE KEY UPDATE " + Arrays.stream(colNamesArray).map(cn -> cn + " = ?").collect(Collectors.joining(", ")) + ";";
        try {
            // One user slot, n insert values, then the same n values again for the UPDATE part;
            // two columns give five parameters.
            Object[] values = new Object[colNamesArray.length * 2 + 1];
            values[0] = user;

            // The current value passed to the setter may come from the cache rather than the
            // database.
            T value = valueSetter.apply(getValue());
            DefsVals defsVals = objectMapper.serializeValues(value);
            for (int i = 0; i < colNamesArray.length; i++) {
                String def = colNamesArray[i];
                // Looks up this column's position in the serialized defs and takes the matching
                // value.
                values[i + 1] = defsVals.getVals()[ArrayUtils.search(defsVals.getDefs(), def)].get();
            }
            for (int i = 0; i < colNamesArray.length; i++)
                values[(i + colNamesArray.length + 1)] = values[i + 1];

            Boolean result = connection.updateMySQL(query, values).get();
            // The cache is replaced only after a successful write, so a failed upsert keeps the
            // old copy.
            if (result && isCached()) {
                cache = value;
                lastCacheMillis = System.currentTimeMillis();
            }
            return result;
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public T getValue() {
        // Example: with cached(5, SECONDS), a value stored 3000 ms ago passes 3000 <= 5000 and is
        // returned without a query.
        if (isCached() && System.currentTimeMillis() - lastCacheMillis <= cacheTimeUnit.toMillis(cacheTime))
            return cache;

        createTable();
        String colNames = getColNames();
        String query = "SELECT " + colNames + " FROM " + table + " WHERE user = ?";
        try (ResultSet resultSet = connection.queryMySQL(query, user).get()){
            // Without a row, each column is filled from its attribute's default so the model still
            // deserializes.
            boolean hasNext = resultSet.next();

            Row row = new Row();
            // first is the attribute name, used to find the default; second is the column label
            // read from the result.
            for (Pair<String,String> colName : getColNamePairs()) {
                if (hasNext)
                    row.put(colName.getSecond(), resultSet.getObject(colName.getSecond()));
                else
                    row.put(colName.getSecond(), getAttribute(colName.getFirst()).getDefaultValue());
            }
            T value = objectMapper.deserializeValues(row, classModel);
            if (isCached()) {
                cache = value;
                lastCacheMillis = System.currentTimeMillis();
            }
            return value;
        } catch (InterruptedException | ExecutionException | SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates the table if it doesn't exist using the checker from the first attribute
     */
    private void createTable() {
        // Reading before any attribute is registered fails here instead of building an empty
        // table.
        if (attributes.isEmpty())
            throw new IllegalStateException("The cluster has no attributes");
        attributes.get(0).createTable();
    }

    public ModelAttribute<?> getAttribute(String name) {
        return attributes.stream().filter(attr -> attr.getName().equals(name)).findFirst().orElse(null);
    }

    public List<ModelAttribute<?>> getAttributes() {
        return Collections.unmodifiableList(attributes);
    }

    public boolean isTableChecked() {
        return attributes.stream().anyMatch(ModelAttribute::isTableChecked);
    }

    public String getColNames() {
        return getAttributes().stream().map(ModelAttribute::getColName).collect(Collectors.joining(", "));
    }

    public List<Pair<String, String>> getColNamePairs() {
        return getAttributes().stream().map(attr -> new Pair<>(attr.getName(), attr.getColName())).collect(Collectors.toList());
    }

    public String getColsModel() {
        return getAttributes().stream().map(attr -> attr.getColName() + " " + attr.getColType()).collect(Collectors.joining(", "));
    }

    public boolean isCached() {
        // Caching is on once cached() has set a time unit.
        return cacheTimeUnit != null;
    }

    public ModelAttributeCluster(DatabaseConnection connection, String user, String table, Class<T> classModel) {
        this.connection = connection;
        this.user = user;
        this.table = table;
        this.classModel = classModel;
    }

    @Override
    public DatabaseConnection getConnection() {
        return connection;
    }

    public String getTable() {
        return table;
    }

    public void setAutoRevalidate(boolean autoRevalidate) {
        this.autoRevalidate = autoRevalidate;
    }
}
