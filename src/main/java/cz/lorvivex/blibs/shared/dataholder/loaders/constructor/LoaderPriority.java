package cz.lorvivex.blibs.shared.dataholder.loaders.constructor;

/**
 * Defines the priority of a DataLoader.
 */
public enum LoaderPriority {

    /**
     * The priority of a DataLoader that has the lowest priority.
     */
    LOWEST,
    /**
     * The priority of a DataLoader that has a lower priority than NORMAL.
     */
    LOW,
    /**
     * The priority of a DataLoader that has the normal priority.
     */
    NORMAL,
    /**
     * The priority of a DataLoader that has a higher priority than NORMAL.
     */
    HIGH,
    /**
     * The priority of a DataLoader that has the highest priority.
     */
    HIGHEST,

}
