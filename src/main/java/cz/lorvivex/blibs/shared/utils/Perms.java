/*
 * Edits and reads LuckPerms permission nodes by player UUID, through a UserManager that is fetched
 * once when the class loads. A timed grant first looks for a node with the same key and server
 * context. If one is found, it is replaced by a node whose expiry is extended and which keeps the
 * old server contexts. Each add or remove for a loaded user saves that user afterwards. The node
 * helper treats a node with no server context as matching the empty server string.
 */
package cz.lorvivex.blibs.shared.utils;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilder;
import net.luckperms.api.node.NodeType;

public final class Perms {

    private static final UserManager USER_MANAGER = LuckPermsProvider.get().getUserManager();

    public static void addPermission(UUID uuid, String permission, long time, String server, boolean value) {

        final User player = USER_MANAGER.getUser(uuid);

        final boolean servers = !server.isEmpty();
        // time is in seconds; 0 makes the grant permanent.
        final boolean temp = time != 0;

        // getUser returns only users already loaded, so players who are not loaded are silently
        // skipped.
        if (player == null) return;

        final NodeBuilder<?, ?> nodeBuilder = Node.builder(permission)
                .value(value);

        if (temp) {

            final Node node = node(player, permission, servers ? server : "");
            // With no matching node, the grant expires time seconds from now.
            if (node == null) nodeBuilder.expiry(Duration.ofSeconds(time));
            else {

                // extend the existing node's expiry, keeping its server contexts
                player.data().remove(node);
                // A permanent matching node falls back to the current time. For example, a node
                // expiring at epoch 1000 plus time 60 gives 1060.
                long epoch = node.getExpiry() == null ? ZonedDateTime.now().toEpochSecond() : node.getExpiry().getEpochSecond();
                final Set<String> old = node.getContexts().toMap().getOrDefault("server", new HashSet<>());

                for (String oldServer : old) nodeBuilder.withContext("server", oldServer);
                nodeBuilder.expiry(epoch + time);
            }
        }

        // An empty server adds no server context, so the node applies everywhere.
        if (servers) nodeBuilder.withContext("server", server);

        player.data().add(nodeBuilder.build());
        USER_MANAGER.saveUser(player);
    }

    public static void removePermission(UUID uuid, String perm) {
        removePermission(uuid, perm, "");
    }

    public static void removePermission(UUID uuid, String perm, String server) {

        final User player = USER_MANAGER.getUser(uuid);

        if (player == null) return;

        final Node node = node(player, perm, server);
        // Only the first matching node is removed; the user is saved even if nothing matched.
        if (node != null) player.data().remove(node);

        USER_MANAGER.saveUser(player);
    }

    public static boolean hasPermission(UUID uuid, String permission) {

        final User player = USER_MANAGER.getUser(uuid);

        return player != null && player.getCachedData().getPermissionData().checkPermission(permission).asBoolean();
    }

    /**
     * Looks the user up by name rather than UUID, and returns the first permission node with this
     * key in any context.
     */
    public static long nodeExpiry(String player, String perm) {

        final User user = USER_MANAGER.getUser(player);

        if (user == null) return -1;
        for (final Node node : user.getNodes(NodeType.PERMISSION)) {

            if (node.getKey().equals(perm)) return node.getExpiry() != null ? node.getExpiry().getEpochSecond() : -1;
        }

        return -1;
    }

    private static Node node(User player, String perm, String server) {

        for (final Node node : player.getNodes(NodeType.PERMISSION)) {

            // For example, a node with servers {a, b} matches "a" or "b", and a node with no
            // server context matches only "".
            Set<String> servers = node.getContexts().toMap().getOrDefault("server", Collections.singleton(""));
            if (node.getKey().equals(perm) && servers.contains(server)) return node;
        }

        return null;
    }

    private Perms() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
