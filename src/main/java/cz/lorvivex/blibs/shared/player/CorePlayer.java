package cz.lorvivex.blibs.shared.player;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import cz.lorvivex.blibs.shared.player.attribute.CachedAttributeWrapper;
import cz.lorvivex.blibs.shared.player.attribute.ScopedAttributeProvider;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Setter;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("java:S116")
@Data
public class CorePlayer {

    protected long accessTime = System.currentTimeMillis();
    protected String replyTo = null;

    /**
     * Stored as a double but created as an INTEGER column. It is left out of getSQLColumns and
     * getData, while toJson includes it.
     */
    @Expose
    private double id = -1;
    @Expose
    @Setter(AccessLevel.PROTECTED)
    private String name;
    @Expose
    private UUID uuid = null;
    @Expose
    private boolean online = false;
    @Expose
    private long votes = 0;
    @Expose
    private String voteServer = null;
    @Expose
    private boolean whitelisted = false;
    @Expose
    private boolean staffHide = false;
    @Expose
    private boolean premium = false;
    @Expose
    private boolean busy = false;
    @Expose
    private Timestamp lastOnline = null;
    @Expose
    private String lastIp = null;
    @Expose
    private Timestamp firstJoin = null;
    @Expose
    private String firstIp = null;
    @Expose
    private List<String> ignoreList = Lists.newArrayList();

    /**
     * Not exposed, so it is absent from the schema and JSON. It stays null until
     * loadCustomAttributes runs, and the token methods throw before that.
     */
    private CachedAttributeWrapper<Long> tokensSource = null;

    public static List<String> getSQLColumns() {
        return Arrays.stream(CorePlayer.class.getDeclaredFields())
                .filter(f -> f.isAnnotationPresent(Expose.class) && !f.getName().equals("id"))
                .map(Field::getName)
                .collect(Collectors.toList());
    }

    public static List<String> getSQLSchema() {
        List<String> columns = new ArrayList<>();
        for (Field field : CorePlayer.class.getDeclaredFields()) {
            if (field.isAnnotationPresent(Expose.class)) {
                String type = transformFieldType(field.getType());
                if (field.getName().equals("id")) {
                    type = type + " AUTO_INCREMENT PRIMARY KEY";
                }
                if (field.getName().equals("name")) {
                    type = type + " UNIQUE NOT NULL";
                }
                columns.add(field.getName() + " " + type);
            }
        }

        return columns;
    }

    /**
     * double maps to INTEGER, which matches the auto-increment id. Types not listed, such as the
     * List behind ignoreList, fall through to JSON.
     */
    private static String transformFieldType(Class<?> type) {
        if (type.equals(String.class)) {
            return "VARCHAR(255)";
        } else if (type.equals(UUID.class)) {
            return "VARCHAR(36)";
        } else if (type.equals(boolean.class) || type.equals(Boolean.class)) {
            return "TINYINT(1)";
        } else if (type.equals(long.class) || type.equals(Long.class)) {
            return "BIGINT";
        } else if (type.equals(Timestamp.class)) {
            return "TIMESTAMP";
        } else if (type.equals(Double.class) || type.equals(double.class)) {
            return "INTEGER";
        } else {
            return "JSON";
        }
    }

    protected final void populate(ResultSet queryResult) {
        try {
            // Read once so a null column can be checked before UUID.fromString parses it.
            String uuid = queryResult.getString("uuid");

            this.setName(queryResult.getString("name"));
            this.setId(queryResult.getDouble("id"));
            this.setUuid((uuid == null) ? null : UUID.fromString(uuid));
            this.setOnline(queryResult.getBoolean("online"));
            this.setVotes(queryResult.getLong("votes"));
            this.setVoteServer(queryResult.getString("voteServer"));
            this.setWhitelisted(queryResult.getBoolean("whitelisted"));
            this.setStaffHide(queryResult.getBoolean("staffHide"));
            this.setPremium(queryResult.getBoolean("premium"));
            this.setBusy(queryResult.getBoolean("busy"));
            this.setLastOnline(queryResult.getTimestamp("lastOnline"));
            this.setLastIp(queryResult.getString("lastIp"));
            this.setFirstJoin(queryResult.getTimestamp("firstJoin"));
            this.setFirstIp(queryResult.getString("firstIp"));
            // A null column becomes a one-element list holding "", not an empty list. Otherwise the
            // column holds the JSON array that savePlayer writes, e.g. ["a","b"].
            this.setIgnoreList(Lists.newArrayList((queryResult.getString("ignoreList") == null) ? new String[]{""} : new Gson().fromJson(queryResult.getString("ignoreList"), String[].class)));
        } catch (Exception e) {
            // Any failure, including a missing column, is printed and rethrown unchecked.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Fields not named in the diff keep their current values. A null diff copies only id. replyTo
     * can be copied even though it is not exposed, while accessTime never is.
     */
    protected final void populate(CorePlayer player, @Nullable Set<String> incomingChangeDiff) {
        // The id is always taken over, the other fields only when listed in the diff
        this.setId(player.getId());
        if (incomingChangeDiff == null) return;
        if (incomingChangeDiff.contains("name"))
            this.setName(player.getName());
        if (incomingChangeDiff.contains("uuid"))
            this.setUuid(player.getUuid());
        if (incomingChangeDiff.contains("online"))
            this.setOnline(player.isOnline());
        if (incomingChangeDiff.contains("votes"))
            this.setVotes(player.getVotes());
        if (incomingChangeDiff.contains("voteServer"))
            this.setVoteServer(player.getVoteServer());
        if (incomingChangeDiff.contains("whitelisted"))
            this.setWhitelisted(player.isWhitelisted());
        if (incomingChangeDiff.contains("staffHide"))
            this.setStaffHide(player.isStaffHide());
        if (incomingChangeDiff.contains("premium"))
            this.setPremium(player.isPremium());
        if (incomingChangeDiff.contains("busy"))
            this.setBusy(player.isBusy());
        if (incomingChangeDiff.contains("lastOnline"))
            this.setLastOnline(player.getLastOnline());
        if (incomingChangeDiff.contains("lastIp"))
            this.setLastIp(player.getLastIp());
        if (incomingChangeDiff.contains("firstJoin"))
            this.setFirstJoin(player.getFirstJoin());
        if (incomingChangeDiff.contains("firstIp"))
            this.setFirstIp(player.getFirstIp());
        if (incomingChangeDiff.contains("ignoreList"))
            this.setIgnoreList(player.getIgnoreList());
        if (incomingChangeDiff.contains("replyTo"))
            this.setReplyTo(player.getReplyTo());
    }

    protected final void loadCustomAttributes(ScopedAttributeProvider provider) {
        // The "tokens" attribute starts at 0 when no stored value exists.
        tokensSource = provider.modelAttribute("tokens", Long.class, 0L).cached();
    }

    /**
     * Adds a certain amount of tokens to the player's token source.
     *
     * @param tokens The number of tokens to be added.
     * @return true if the tokens were successfully added, false otherwise
     */
    public boolean addTokens(long tokens) {
        // The delta is added to the current cached value as given, so a negative argument
        // subtracts.
        return tokensSource.setValue(t -> t + tokens);
    }

    /**
     * Removes a certain amount of tokens from the token source.
     *
     * @param tokens the number of tokens to be removed
     * @return true if the tokens were successfully removed, false otherwise
     */
    public boolean removeTokens(long tokens) {
        return tokensSource.setValue(t -> t - tokens);
    }

    /**
     * Sets a certain amount of tokens to the token source.
     *
     * @param tokens the number of tokens to be set
     * @return true if the tokens were successfully set, false otherwise
     */
    public boolean setTokens(long tokens) {
        return tokensSource.setValue(t -> tokens);
    }

    /**
     * Retrieves the number of tokens.
     *
     * @return the number of tokens
     */
    public long getTokens() {
        return tokensSource.getValue();
    }

    /**
     * This method retrieves the data associated with the class.
     * This method uses reflection to retrieve the data from the object.
     * It is important to note that fields with the {@code @Expose} annotation are included in the data.
     * The id field is never included in the data.
     *
     * @return A LinkedHashMap containing the data associated with the object.
     */
    @SuppressWarnings("all")
    public LinkedHashMap<String, Object> getData() {
        // Lists are joined with commas, and an empty join is stored as null. Booleans become 1 or
        // 0. UUIDs, Strings and Timestamps become strings, while numbers and nulls pass unchanged.
        // For example, ["a","b"] becomes "a,b".
        LinkedHashMap<String, Object> data = Maps.newLinkedHashMap();
        Arrays.stream(CorePlayer.class.getDeclaredFields())
                .filter(f -> f.isAnnotationPresent(Expose.class) && !f.getName().equals("id"))
                .forEach(f -> {
                    try {
                        Object value = f.get(this);
                        if (value instanceof List) {
                            var listString = String.join(",", (List<String>) value);
                            data.put(f.getName(), listString.isEmpty() ? null : listString);
                        } else if (value instanceof Boolean) {
                            data.put(f.getName(), (boolean) value ? 1 : 0);
                        } else if (value instanceof Serializable && !(value instanceof Number)) {
                            data.put(f.getName(), value.toString());
                        } else {
                            data.put(f.getName(), value);
                        }
                    } catch (Exception e) {
                        // A field that fails to read is printed and left out of the map. The
                        // remaining fields are still collected.
                        e.printStackTrace();
                    }
                });
        return data;
    }

    public String toJson() {
        // Only @Expose fields are written, so accessTime, replyTo and tokensSource are omitted.
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create()
                .toJson(this);
    }

    public static class Economy {
        private long tokens;
        private long voteCoins;
    }

}
