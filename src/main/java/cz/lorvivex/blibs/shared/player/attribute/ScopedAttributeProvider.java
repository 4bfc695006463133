package cz.lorvivex.blibs.shared.player.attribute;

import cz.lorvivex.blibs.shared.databases.hikari.DatabaseConnection;

import org.jetbrains.annotations.Nullable;

/**
 * Fixes the user for every attribute and cluster it builds.
 */
public final class ScopedAttributeProvider {

    private final PlayerAttributeProvider provider;

    private final String user;

    public ScopedAttributeProvider(DatabaseConnection connection, String user) {
        // This is its own provider with auto-revalidate on, so each cached() wrapper and cluster
        // revalidates on creation. setStoreCachedAttrs is never called here, so its wrappers are
        // not kept in a store and take no part in a cluster; PlayerRepository uses the form below.
        this(new PlayerAttributeProvider(connection), user);
        this.provider.setAutoRevalidate(true);
    }

    /**
     * Builds through the given provider, e.g. a PlayerRepository's, whose store keeps the cached
     * wrappers so they take part in its cluster.
     */
    public ScopedAttributeProvider(PlayerAttributeProvider provider, String user) {
        this.provider = provider;
        this.user = user;
    }

    public <T> PlayerAttributeProvider.AttributeBuilder<T, PersistentAttribute<T>> persistentAttribute(String name, Class<T> type) {
        return provider.persistentAttribute(user, name, type);
    }

    public <T> PlayerAttributeProvider.AttributeBuilder<T, PersistentAttribute<T>> persistentAttribute(String name, Class<T> type, T defaultValue) {
        return provider.persistentAttribute(user, name, type, defaultValue);
    }

    public <T> PlayerAttributeProvider.AttributeBuilder<T, ModelAttribute<T>> modelAttribute(String name, Class<T> type, @Nullable T defaultValue) {
        return provider.modelAttribute(user, name, type, defaultValue);
    }

    public <T> ModelAttributeCluster<T> cluster(String table, Class<T> typeModel, ModelAttribute<?>... attributes) {
        return provider.cluster(user, table, typeModel, attributes);
    }

}
