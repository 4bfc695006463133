package cz.lorvivex.blibs.shared.dataholder.loaders;

/**
 * What a DataLoaderConstructor builds. Config reads YAML itself, so no loader needs members yet.
 */
public interface DataLoader {
}
