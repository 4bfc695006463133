// Stands in for the LuckPerms plug-in behind the served LuckPerms API: users and their permission nodes, in memory.
package standin.luckperms;

import java.lang.reflect.Method;
import java.time.Instant;
import java.time.temporal.TemporalAmount;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.context.ImmutableContextSet;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.DataType;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilder;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.types.PermissionNode;
import net.luckperms.api.query.QueryOptions;
import net.luckperms.api.query.QueryOptionsRegistry;
import net.luckperms.api.util.Tristate;
import standin.Impl;

public final class LuckPermsStandIn {
    private static LuckPerms api;
    private final Map<UUID, User> users = new ConcurrentHashMap<>();
    private final QueryOptions nonContextual = Impl.of(QueryOptions.class, new Object());

    /** Builds the stand-in once and registers it with LuckPermsProvider, as the plug-in does when it enables. */
    public static synchronized LuckPerms install() throws ReflectiveOperationException {
        if (api != null) return api;
        api = Impl.of(LuckPerms.class, new LuckPermsStandIn());
        Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
        register.setAccessible(true);
        register.invoke(null, api);
        return api;
    }

    public UserManager getUserManager() {
        return Impl.of(UserManager.class, new Object() {
            public User getUser(UUID uuid) {
                return users.get(uuid);
            }

            public User getUser(String name) {
                return users.values().stream().filter(u -> name.equalsIgnoreCase(u.getUsername())).findFirst().orElse(null);
            }

            public CompletableFuture<User> loadUser(UUID uuid, String name) {
                // Unlike LuckPerms, nothing is loaded from storage: an unknown user starts with no
                // nodes, and a user already held keeps its in-memory nodes and first name,
                // whatever name is passed.
                return CompletableFuture.completedFuture(users.computeIfAbsent(uuid, id -> Impl.of(User.class, new Holder(name))));
            }

            public CompletableFuture<Void> saveUser(User user) {
                return CompletableFuture.completedFuture(null);
            }
        });
    }

    public NodeBuilderRegistry getNodeBuilderRegistry() {
        return Impl.of(NodeBuilderRegistry.class, new Object() {
            public NodeBuilder<?, ?> forKey(String key) {
                return Impl.of(NodeBuilder.class, new Entry(key));
            }
        });
    }

    public QueryOptionsRegistry getQueryOptionsRegistry() {
        return Impl.of(QueryOptionsRegistry.class, new Object() {
            public QueryOptions defaultNonContextualOptions() {
                return nonContextual;
            }
        });
    }

    /** A user: own nodes only (the stand-in has no groups), expired ones dropped as they are read. */
    public static final class Holder {
        private final String name;
        private final List<Node> nodes = new ArrayList<>();
        private final NodeMap map = Impl.of(NodeMap.class, this);

        Holder(String name) {
            this.name = name;
        }

        public String getUsername() { return name; }

        public NodeMap data() { return map; }

        /**
         * Normal and transient data share one map here, unlike LuckPerms, which keeps transient
         * nodes apart.
         */
        public NodeMap getData(DataType type) { return map; }

        public synchronized Collection<Node> toCollection() {
            nodes.removeIf(n -> n.getExpiry() != null && n.getExpiry().isBefore(Instant.now()));
            return new ArrayList<>(nodes);
        }

        public Collection<Node> getNodes() { return toCollection(); }

        public Collection<Node> resolveInheritedNodes(QueryOptions options) { return toCollection(); }

        public synchronized DataMutateResult add(Node node) {
            // A node already held is added again and gives SUCCESS here, where LuckPerms answers
            // FAIL_ALREADY_HAS.
            return nodes.add(node) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL;
        }

        public synchronized DataMutateResult remove(Node node) {
            // Nodes compare by identity here, so only the same built instance is removed;
            // LuckPerms removes any equal node.
            return nodes.remove(node) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_LACKS;
        }

        public CachedDataManager getCachedData() {
            return Impl.of(CachedDataManager.class, new Object() {
                public CachedPermissionData getPermissionData() {
                    return Impl.of(CachedPermissionData.class, new Object() {
                        public Tristate checkPermission(String permission) {
                            // Only an exact key match, ignoring case, counts; contexts, wildcards
                            // and groups are not considered, and the first matching node wins.
                            return toCollection().stream().filter(n -> n.getKey().equalsIgnoreCase(permission))
                                    .findFirst().map(n -> Tristate.of(n.getValue())).orElse(Tristate.UNDEFINED);
                        }
                    });
                }
            });
        }
    }

    /** A node and, before build(), its builder. */
    public static final class Entry {
        private final String key;
        private boolean value = true;
        private Instant expiry;
        private final Map<String, Set<String>> contexts = new HashMap<>();

        Entry(String key) {
            this.key = key;
        }

        public Entry value(boolean value) { this.value = value; return this; }

        public Entry expiry(long epochSeconds) { expiry = Instant.ofEpochSecond(epochSeconds); return this; }

        public Entry expiry(TemporalAmount duration) { expiry = Instant.now().plus(duration); return this; }

        public Entry withContext(String key, String value) {
            contexts.computeIfAbsent(key, k -> new HashSet<>()).add(value);
            return this;
        }

        public PermissionNode build() { return Impl.of(PermissionNode.class, this); }

        public String getKey() { return key; }

        public boolean getValue() { return value; }

        public Instant getExpiry() { return expiry; }

        public ImmutableContextSet getContexts() {
            return Impl.of(ImmutableContextSet.class, new Object() {
                public Map<String, Set<String>> toMap() { return contexts; }
            });
        }
    }
}
