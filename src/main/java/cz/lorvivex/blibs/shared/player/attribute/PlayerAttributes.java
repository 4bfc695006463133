/*
 * Refreshes several cached attributes of one player from the player_persistent table with a single
 * query. revalidateAll keeps only CachedAttributeWrapper instances, checks that they share a user,
 * runs pollUpdate and hands each returned row's value to every wrapper with that name. The class
 * cannot be instantiated.
 */
package cz.lorvivex.blibs.shared.player.attribute;

import com.google.common.collect.Lists;
import com.google.common.primitives.Primitives;
import com.google.gson.Gson;

import cz.lorvivex.blibs.shared.databases.hikari.DatabaseConnection;
import cz.lorvivex.blibs.shared.utils.DbUtils;

import java.sql.ResultSet;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

public final class PlayerAttributes {

    public static void revalidateAll(PlayerAttribute<?>... attributes){
        // Copies the varargs into a list so both overloads share one path.
        revalidateAll(Lists.newArrayList(attributes));
    }

    public static void revalidateAll(Collection<PlayerAttribute<?>> attributes){
        // Other attribute kinds are dropped silently, and when none are left nothing is queried.
        List<PlayerAttribute<?>> cachedAttrs = attributes.stream().filter(a -> a instanceof CachedAttributeWrapper).collect(Collectors.toList());

        if(cachedAttrs.isEmpty()) return;

        requireSameAttributesUser(cachedAttrs);
        // try-with-resources closes the result set; attributes with no row are not revalidated,
        // and several wrappers sharing a name each get that row's value.
        try (ResultSet resultSet = pollUpdate(cachedAttrs)) {
            while(resultSet.next()){
                String name = resultSet.getString("name");
                // Wrapper types such as Integer are read through DbUtils.parsePrimitive; any other
                // type, String included, is parsed from the column as JSON with Gson.
                for(PlayerAttribute<?> attribute : cachedAttrs) {
                    if (!attribute.getName().equals(name))  continue;

                    ((CachedAttributeWrapper)attribute).revalidate(Primitives.isWrapperType(attribute.getType()) ? DbUtils.parsePrimitive(resultSet, "value", attribute.getType()) : new Gson().fromJson(resultSet.getString("value"), attribute.getType()));
                }
            }
        } catch (Exception e) {
            // Checked, SQL and parsing exceptions are all rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    private static ResultSet pollUpdate(List<PlayerAttribute<?>> attributes) throws ExecutionException, InterruptedException {
        StringBuilder query = new StringBuilder("SELECT name, value FROM player_persistent WHERE user = ? AND name IN (");
        // For three attributes the repeat gives "?, ?, ?, " and trimming the last two characters
        // leaves "?, ?, ?"; the list is never empty here because revalidateAll returns early.
        query.append("?, ".repeat(attributes.size()));
        query.setLength(query.length() - 2);
        query.append(");");

        DatabaseConnection connection = attributes.get(0).getConnection();
        Object[] params = new Object[attributes.size() + 1];
        // Connection and user come from the first attribute, and params hold the user followed by
        // each name, e.g. [user, n1, n2, n3], matching the placeholders in order.
        params[0] = attributes.get(0).getUser();

        for(int i = 0; i < attributes.size(); ++i){
            params[i + 1] = attributes.get(i).getName();
        }

        // Blocks until the query's future completes.
        return connection.queryMySQL(query.toString(), params).get();
    }

    private static void requireSameAttributesUser(List<PlayerAttribute<?>> attributes) {
        String user = attributes.get(0).getUser();
        // A null first user is rejected before the others are compared to it.
        if(user == null){
            throw new IllegalArgumentException("All attributes must have a user");
        }
        if(attributes.stream().anyMatch(a -> !a.getUser().equals(user))){
            throw new IllegalArgumentException("All attributes must have the same user");
        }
    }

    private PlayerAttributes(){
        // Throwing here also blocks instantiation through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
