package cz.lorvivex.blibs.shared.player.attribute;

import cz.lorvivex.blibs.shared.databases.hikari.DatabaseConnection;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * Represents an abstraction of a single attribute in a database.
 *
 * @param <T> generic type of the value of the attribute
 */
public interface DbAttribute<T> {

    /**
     * Synchronously executes an SQL query for this attribute.
     * This method should not be called in a server or main thread!
     *
     * @param valueSetter depending on the current value, returns a new value with which the record will be updated
     * @return true if the operation was successful, false otherwise
     */
    boolean setValue(Function<T, T> valueSetter);

    /**
     * Synchronously executes an SQL query to retrieve the value of this attribute.
     * This method should not be called in a server or main thread!
     *
     * @return The value of this attribute.
     */
    T getValue();

    /**
     * The async default methods run on this connection's executor.
     */
    DatabaseConnection getConnection();

    /**
     * Ignores the current value. Implementations that read it before calling the setter still
     * perform that read.
     */
    default boolean setValue(T value) {
        return setValue(current -> value);
    }

    /**
     * Asynchronously executes an SQL query for this attribute.
     *
     * @param valueSetter depending on the current value, returns a new value with which the record will be updated
     * @return a future to control this asynchronous method
     */
    default CompletableFuture<Boolean> setValueAsync(Function<T, T> valueSetter) {
        // The blocking query runs on the connection executor, not the calling thread. An exception
        // from setValue completes the future exceptionally.
        return CompletableFuture.supplyAsync(() -> setValue(valueSetter), getConnection().getExecutor());
    }

    /**
     * Asynchronously reads the value of this attribute from the database.
     *
     * @return a future to control this asynchronous method, containing the value of this attribute.
     */
    default CompletableFuture<T> getValueAsync() {
        // Same as setValueAsync: the read blocks an executor thread, and failures surface through
        // the future.
        return CompletableFuture.supplyAsync(this::getValue, getConnection().getExecutor());
    }

}
