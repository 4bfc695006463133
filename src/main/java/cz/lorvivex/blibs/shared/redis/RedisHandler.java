/*
 * Keeps two Jedis connection pools to one Redis server: pub serves publishing and key commands,
 * and sub serves blocking subscriptions. One of the connect methods must succeed first, since
 * until then both pools are null. Before that, listen returns -1 and publish does nothing. Each
 * listen call starts a thread that borrows a sub connection and blocks in subscribe, and that
 * thread's index is the id forget takes. publish stamps every JSON message with this instance's
 * server id, and the two JSON listen overloads drop messages carrying that id, so an instance
 * skips its own JSON messages.
 */
package cz.lorvivex.blibs.shared.redis;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisPubSub;
import cz.lorvivex.blibs.shared.dataholder.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * A class that is used to communicate with redis server. It handles publish
 * sending of messages and listening for messages from channels etc.
 */
public class RedisHandler {
    /**
     * A random UUID joined to the creation time in milliseconds, so ids differ per instance; it is
     * written into every published message under "redis-manager-id".
     */
    private final String server;

    /**
     * Index in this list is the listener id returned by listen; forget sets slots to null instead
     * of removing them. The list also serves as the lock that keeps it in step with handlers.
     */
    private final List<Thread> threads = new ArrayList<>();

    /**
     * The subscription of each thread, at the same index, so forget can unsubscribe it.
     */
    private final List<JedisPubSub> handlers = new ArrayList<>();

    /**
     * Incremented each time a subscriber thread has borrowed its connection, just before it
     * subscribes; nothing here decrements it.
     */
    private final AtomicInteger subscribeCount = new AtomicInteger(0);

    /**
     * Separate pools, because a subscribed connection stays blocked for the life of the
     * subscription and would otherwise be unavailable for publishes and key commands.
     */
    private JedisPool pub, sub;

    public RedisHandler() {
        this.server = UUID.randomUUID() + "_" + System.currentTimeMillis();
    }

    /**
     * Builds both pools from the Redis.Host, Redis.Port and Redis.Pass config entries; on any
     * exception the stack trace is printed and false is returned.
     */
    public boolean connect(Config config) {
        try {
            this.pub = buildJedisPool(config);
            this.sub = buildJedisPool(config);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean connect(String host, int port, String pass) {
        try {
            this.pub = buildJedisPool(host, port, pass);
            this.sub = buildJedisPool(host, port, pass);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private JedisPool buildJedisPool(Config config) {
        JedisPoolConfig poolConfig = new JedisPoolConfig();

        // Connections are checked when borrowed, when returned and while idle, so a dropped
        // connection is not handed out; the 2000 passed below is the timeout in milliseconds.
        poolConfig.setTestOnBorrow(true);
        poolConfig.setTestOnReturn(true);
        poolConfig.setTestWhileIdle(true);

        return new JedisPool(poolConfig, config.getString("Redis.Host"), config.getInt("Redis.Port"), 2000, config.getString("Redis.Pass"));
    }

    private JedisPool buildJedisPool(String host, int port, String pass) {
        JedisPoolConfig poolConfig = new JedisPoolConfig();

        poolConfig.setTestOnBorrow(true);
        poolConfig.setTestOnReturn(true);
        poolConfig.setTestWhileIdle(true);

        return new JedisPool(poolConfig, host, port, 2000, pass);
    }

    public void disconnect() {
        if (sub != null) {
            sub.destroy();
        }

        if (pub != null) {
            pub.destroy();
        }
    }

    /**
     * The connection goes back to the sub pool when the action returns or throws; for a subscriber
     * this happens only once subscribe stops blocking.
     */
    public void executeIncoming(Consumer<Jedis> action) {
        try (Jedis jedis = sub.getResource()) {
            action.accept(jedis);
        }
    }

    public void executeOutgoing(Consumer<Jedis> action) {
        try (Jedis jedis = pub.getResource()) {
            action.accept(jedis);
        }
    }

    /**
     * Channel names are compared case-insensitively. Each message must be a JSON object with a
     * "redis-manager-id" string; otherwise parsing or the id lookup throws, and the message is
     * dropped with a printed stack trace.
     */
    public int listen(Consumer<JsonObject> function, String... channel) {
        return listen(new JedisPubSub() {
            @Override
            public void onMessage(String ch, String message) {
                try {
                    if (Arrays.stream(channel).noneMatch(c -> c.equalsIgnoreCase(ch))) return;

                    JsonObject json = JsonParser.parseString(message).getAsJsonObject();

                    // Messages this instance published carry its own id and are skipped.
                    if (json.get("redis-manager-id").getAsString().equals(server)) return;

                    function.accept(json);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, channel);
    }

    public int listen(Consumer<JsonObject> function, String channel) {
        return listen(new JedisPubSub() {
            @Override
            public void onMessage(String ch, String message) {
                try {
                    if (!ch.equalsIgnoreCase(channel)) return;

                    JsonObject json = JsonParser.parseString(message).getAsJsonObject();

                    if (json.get("redis-manager-id").getAsString().equals(server)) return;

                    function.accept(json);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, channel);
    }

    /**
     * Returns the new listener id, or -1 if not connected. The started thread stays blocked in
     * subscribe until the handler is unsubscribed.
     */
    public int listen(JedisPubSub handler, String... channels) {
        if (sub == null)
            return -1;

        // Adding under the lock keeps the thread and its handler at the same index, and makes the
        // returned size minus one that index.
        synchronized (threads) {
            Thread t = new Thread(() -> {
                executeIncoming(jedis -> {
                    subscribeCount.incrementAndGet();

                    try {
                        jedis.subscribe(handler, channels);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            });

            t.start();
            threads.add(t);
            handlers.add(handler);

            // Ids stay valid because forget only nulls slots, so the lists never shrink.
            return threads.size() - 1;
        }
    }

    /**
     * Forget the thread with the given id and stop it.
     * 
     * @param id The id returned by listen.
     * @return True if the thread was successfully forgotten, false otherwise.
     */
    public boolean forget(int id) {
        if (id < 0 || id >= threads.size())
            throw new IllegalArgumentException("Invalid thread id");
        
        synchronized (threads) {
            // Keep the slot so the ids of other listeners stay valid
            Thread t = threads.set(id, null);
            JedisPubSub handler = handlers.set(id, null);

            if (t == null)
                return false;

            // Unsubscribing ends the blocking subscribe, so the thread ends and its connection goes
            // back to the pool.
            if (handler.isSubscribed())
                handler.unsubscribe();
            // Interrupt comes after the unsubscribe, which is what actually ends the blocking
            // subscribe.
            t.interrupt();

            return true;
        }
    }

    /**
     * Adds the "redis-manager-id" property to the caller's own JsonObject before sending it as a
     * string.
     */
    public void publish(String channel, JsonObject message) {
        if (pub == null)
            return;

        executeOutgoing(jedis -> {
            message.addProperty("redis-manager-id", server);
            jedis.publish(channel, message.toString());
        });
    }

    /**
     * Key commands borrow from the pub pool and return the connection when done.
     */
    public boolean exists(String key) {
        try (Jedis jedis = pub.getResource()) {
            return jedis.exists(key);
        }
    }

    public String getData(String key) {
        try (Jedis jedis = pub.getResource()) {
            return jedis.get(key);
        }
    }

    public String setData(String key, String data) {
        try (Jedis jedis = pub.getResource()) {
            return jedis.set(key, data);
        }
    }

    public long deleteData(String key) {
        try (Jedis jedis = pub.getResource()) {
            return jedis.del(key);
        }
    }

    /**
     * Borrowed from the pub pool; the caller must close the Jedis to return it.
     */
    public Jedis getResource() {
        return getPub().getResource();
    }

    public String getServerId() {
        return server;
    }

    public AtomicInteger getSubscribeCount() {
        return subscribeCount;
    }

    public JedisPool getPub() {
        return pub;
    }

    public JedisPool getSub() {
        return sub;
    }
}
