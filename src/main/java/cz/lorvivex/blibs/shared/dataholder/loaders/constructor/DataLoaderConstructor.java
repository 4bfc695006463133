package cz.lorvivex.blibs.shared.dataholder.loaders.constructor;

import cz.lorvivex.blibs.shared.dataholder.loaders.DataLoader;

import org.jetbrains.annotations.NotNull;

/**
 * Represents an interface for constructing DataLoaders.
 */
public interface DataLoaderConstructor {

    /**
     * Constructs a DataLoader instance.
     *
     * @return the constructed DataLoader instance.
     */
    @NotNull
    DataLoader construct();

    /**
     * Retrieves the name of the DataLoaderConstructor.
     *
     * @return The name of the DataLoaderConstructor.
     */
    @NotNull
    String name();

    /**
     * Checks if the given string is the name of this data loader constructor.
     * 
     * @param string the string to check.
     * 
     * @return {@code true} if the given string is the name of this data loader
     *         constructor, {@code false} otherwise.
     * @see #name()
     */
    default boolean isConstructorOf(@NotNull String string) {
        // Case is ignored, so "yaml" matches a name of "YAML". A null argument makes
        // equalsIgnoreCase return false.
        return this.name().equalsIgnoreCase(string);
    }

}
