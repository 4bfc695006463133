package cz.lorvivex.blibs.shared.player.attribute;

import java.io.Closeable;

/**
 * Player attribute, connected to database.<br>
 *
 * @param <T> generic type of the value of the attribute
 */
public interface PlayerAttribute<T> extends DbAttribute<T>, Closeable {

    /**
     * For internal attributes.
     * @return the user that the attribute belongs to
     */
    String getUser();

    /**
     * For internal attributes.
     * @return the value name of this attribute
     */
    String getName();

    /**
     * For internal attributes.
     * @return the class type in which the SQL value of this attribute is mapped
     */
    Class<T> getType();

    /**
     * For internal attributes.
     * @return the default value that appears if the corresponding table record is missing (null if this type does not have a default value)
     */
    T getDefaultValue();

    /**
     * Narrowed from Closeable so it throws no IOException, and callers need no catch.
     */
    @Override
    void close();

}
