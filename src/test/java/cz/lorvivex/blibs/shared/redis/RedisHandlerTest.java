/*
 * Tests RedisHandler and SyncManager against a Redis server on localhost, with two handlers
 * connected before each test and disconnected after it. One connects from the bundled config's
 * Redis block and the other from explicit settings. The tests cover publishing and listening
 * between handlers, setting and deleting keys, and typed SyncManager messages, including one whose
 * handler throws. Every wait for a subscription polls Redis's subscriber count for the channel,
 * because subscriptions start on their own threads.
 */
package cz.lorvivex.blibs.shared.redis;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import cz.lorvivex.blibs.Harness;
import cz.lorvivex.blibs.shared.dataholder.Config;
import cz.lorvivex.blibs.shared.player.sync.RevalidateAttributeMessage;
import cz.lorvivex.blibs.shared.redis.structure.SyncData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RedisHandlerTest {
    /**
     * JUnit creates a new instance for each test method by default, so each test gets its own
     * channel and its own key prefix.
     */
    private final String channel = "blibs-test-" + UUID.randomUUID();
    private RedisHandler a, b;

    @TempDir
    static File dir;

    @BeforeEach
    void connect() throws Exception {
        a = new RedisHandler();
        b = new RedisHandler();
        // One from the bundled config's Redis block, one with explicit settings.
        assertTrue(a.connect(Config.loadFromPlugin(Harness.bungeePlugin(dir), "config.yml", "config.yml")));
        assertTrue(b.connect("127.0.0.1", 6379, null));
    }

    @AfterEach
    void disconnect() {
        a.disconnect();
        b.disconnect();
    }

    /**
     * Subscriptions start on their own threads; waits until Redis counts them.
     */
    private void awaitSubscribers(long count) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, so about 5 seconds, and accepts any count that is at
        // least the one asked for.
        for (int i = 0; i < 100; i++) {
            long[] now = new long[1];
            // The count is server-wide, so asking through a also counts b's subscription.
            a.executeOutgoing(jedis -> now[0] = jedis.pubsubNumSub(channel).get(channel));
            if (now[0] >= count) return;
            Thread.sleep(50);
        }
        throw new AssertionError("Subscriptions did not start");
    }

    @Test
    void publishReachesOtherHandlersButNotTheSender() throws InterruptedException {
        BlockingQueue<JsonObject> atB = new LinkedBlockingQueue<>(), atA = new LinkedBlockingQueue<>();
        b.listen(atB::add, channel);
        // a listens too, so the test can show that the sender does not receive its own message.
        a.listen(atA::add, channel);
        awaitSubscribers(2);

        JsonObject message = new JsonObject();
        message.addProperty("text", "hi");
        a.publish(channel, message);

        JsonObject received = atB.poll(5, TimeUnit.SECONDS);
        assertEquals("hi", received.get("text").getAsString());
        // The received message carries a "redis-manager-id" field holding the sender's server id,
        // added on publish.
        assertEquals(a.getServerId(), received.get("redis-manager-id").getAsString());
        // Waiting 300 ms with nothing arriving shows that a's own listener ignored the message.
        assertNull(atA.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    void keysAreSetReadAndDeleted() {
        String key = channel + ":key";
        // "OK" is Redis's reply to SET, and deleteData returns the number of keys removed, here 1.
        assertEquals("OK", a.setData(key, "value"));
        assertTrue(b.exists(key));
        assertEquals("value", b.getData(key));
        assertEquals(1, a.deleteData(key));
        assertFalse(b.exists(key));
    }

    @Test
    void syncManagerDeliversTypedAndSyncDataMessages() throws InterruptedException {
        Logger logger = Logger.getLogger("SyncTest");
        SyncManager sender = new SyncManager(a, logger, channel), receiver = new SyncManager(b, logger, channel);
        BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        // A listener is registered per message name, with the class to read the message as; the
        // handler receives the sender's server id and the message.
        receiver.listen("attr", RevalidateAttributeMessage.class, (from, msg) -> received.add(from + " " + msg.getUser() + " " + msg.getName() + " " + msg.getData()));
        receiver.listen("data", SyncData.class, (from, data) -> received.add(data.getData()));
        receiver.listen("fails", SyncData.class, (from, data) -> {
            throw new IllegalStateException("handler failed");
        });
        awaitSubscribers(2);

        // A handler that throws leaves the subscription running for the next messages.
        sender.send("fails", new SyncData());
        sender.send("attr", new RevalidateAttributeMessage("alice", "tokens", new JsonPrimitive(5)));
        // The failing message was sent first, so getting the attr message next shows that the
        // exception did not stop delivery.
        assertEquals(a.getServerId() + " alice tokens 5", received.poll(5, TimeUnit.SECONDS));

        SyncData data = new SyncData();
        data.getData().addProperty("player", "bob");
        sender.send("data", data);
        assertEquals(data.getData(), received.poll(5, TimeUnit.SECONDS));
        sender.close();
        receiver.close();
        // Closing both managers must unsubscribe them, so the test waits until Redis counts no
        // subscribers and uses the text as the failure message.
        Harness.await(() -> {
            long[] now = new long[1];
            a.executeOutgoing(jedis -> now[0] = jedis.pubsubNumSub(channel).get(channel));
            return now[0] == 0;
        }, "closed sync managers unsubscribed");
    }
}
