package cz.lorvivex.blibs.shared.redis;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import cz.lorvivex.blibs.shared.redis.structure.SyncData;
import cz.lorvivex.blibs.shared.redis.structure.SyncHandler;
import cz.lorvivex.blibs.shared.redis.structure.SyncTransfer;
import cz.lorvivex.blibs.shared.utils.Ref;

import java.io.Closeable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * This class is used to send cross-server requests without specifying the
 * redis channel.
 */
public class SyncManager implements Closeable {
    private final RedisHandler redisHandler;
    private final Logger logger;
    private final String channel;
    /**
     * There is one handler per type. Registering a type again replaces the previous handler.
     */
    private final Map<String, SyncHandlerInfo> handlers = new ConcurrentHashMap<>();

    /**
     * -1 means there is no subscription. The id comes from RedisHandler.listen.
     */
    private int listenerId = -1;
    private boolean running = false;
    private boolean receiveOwnMessages = false;

    public SyncManager(RedisHandler redisHandler, Logger logger, String channel) {
        this.redisHandler = redisHandler;
        this.logger = logger;
        this.channel = channel;

        // Subscribes at construction, so handlers added later through listen take effect without
        // further setup.
        init();
    }

    private void init() {
        if(running) {
            throw new IllegalStateException("SyncManager was already initialized!");
        }

        listenerId = redisHandler.listen(new SyncListener(this), channel);

        if (listenerId == -1) {
            logger.severe("Failed to register sync listener!");
        }

        // Set even when registration failed. isListening reports whether the subscription exists.
        running = true;
    }

    /**
     * Enables receiving own messages.
     * <br>
     * Should be used only in tests.
     *
     * @param receiveOwnMessages Whether to receive own messages.
     */
    public void setReceiveOwnMessages(boolean receiveOwnMessages) {
        getLogger().warning("SyncManager is now receiving it's own messages. This is meant to be used only in tests, not in production!");
        this.receiveOwnMessages = receiveOwnMessages;
    }

    /**
     * Sends a sync request.
     *
     * @param type The request type. (Like an ID for the handler)
     * @param data The data to send. (Can be SyncData or any other type). If it's
     *             not SyncData, it will be serialized to JSON.
     */
    public void send(String type, Object data) {
        // Anything but SyncData goes through Gson, and the flag tells receivers to decode it into
        // the handler's data type.
        boolean isClassType = !(data instanceof SyncData);
        JsonElement json;

        if(isClassType) {
            json = new Gson().toJsonTree(data);
        } else {
            json = ((SyncData) data).toJson();
        }

        redisHandler.publish(channel, new SyncTransfer(getSender(), type, json, isClassType).toJson());
    }

    /**
     * Listens for a sync request with this type.
     *
     * @param type The request type. (Like an ID for the handler)
     * @param handler The handler to call when a request is received.
     */
    public void listen(String type, SyncHandler<?> handler) {
        // The type is resolved from the handler's class, which fails for lambdas. The same lookup
        // runs again for every received message of this type.
        if(Ref.parseFirstTypeParam(handler.getClass()) == null) {
            throw new IllegalArgumentException("Handler " + handler.getClass().getName()
                    + " has no type parameters! Can't determine data type."
                    + " This usually occurs when you use lambda or class without specifically defined type params."
                    + " Please make the handler a class with type parameters"
                    + "or use method listen(String, Class, SyncHandler) to specify data type.");
        }

        handlers.put(type, new SyncHandlerInfo(handler, null));
    }

    /**
     * Listens for a sync request with this type.
     *
     * @param type The request type. (Like an ID for the handler)
     * @param handler The handler to call when a request is received.
     * @param dataType The type of the data to receive.
     */
    public <T> void listen(String type, Class<T> dataType, SyncHandler<T> handler) {
        // The explicit class skips the type-parameter lookup, so lambdas work here.
        handlers.put(type, new SyncHandlerInfo(handler, dataType));
    }

    /**
     * Removes a handler for this type.
     *
     * @param type The request type. (Like an ID for the handler)
     */
    public void forget(String type) {
        handlers.remove(type);
    }

    public String getSender() {
        return redisHandler.getServerId();
    }

    public boolean isListening() {
        return listenerId != -1;
    }

    @Override
    public void close() {
        // Handlers are dropped first, so messages still arriving are ignored.
        handlers.clear();

        if (listenerId != -1) {
            // The RedisHandler slot stays null, so this id is not handed out again.
            redisHandler.forget(listenerId);
            listenerId = -1;
        }

        running = false;
    }

    public RedisHandler getRedisHandler() {
        return redisHandler;
    }

    public Logger getLogger() {
        return logger;
    }

    public String getChannel() {
        return channel;
    }

    public int getListenerId() {
        return listenerId;
    }

    public boolean isRunning() {
        return running;
    }

    public void setListenerId(int listenerId) {
        this.listenerId = listenerId;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    protected Map<String, SyncHandlerInfo> getHandlers() {
        return handlers;
    }

    public boolean isReceiveOwnMessages() {
        return receiveOwnMessages;
    }

    /**
     * A null dataType means the type is taken from the handler's type parameter.
     */
    protected static class SyncHandlerInfo {
        private final SyncHandler handler;
        private final Class<?> dataType;

        public SyncHandlerInfo(SyncHandler handler, Class<?> dataType) {
            this.handler = handler;
            this.dataType = dataType;
        }

        public SyncHandler getHandler() {
            return handler;
        }

        public Class<?> getDataType() {
            return dataType;
        }
    }
}
