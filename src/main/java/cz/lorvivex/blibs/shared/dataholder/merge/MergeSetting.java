package cz.lorvivex.blibs.shared.dataholder.merge;

import cz.lorvivex.blibs.shared.dataholder.Config;

import org.jetbrains.annotations.NotNull;

/**
 * Represents the configuration for merging two configs.
 * <p>
 * Is used to determine how to merge two configs.
 * </p>
 */
public abstract class MergeSetting {

    /**
     * Merges the source config into the target config.
     * 
     * @param target Target config to merge into.
     * @param source Source config to merge.
     * @return the result of the merge.
     */
    public abstract boolean merge(@NotNull Config target, @NotNull Config source);

}
