/*
 * Subscribes to a SyncManager's channel and turns each message into a SyncTransfer. It then looks
 * up the handler registered for the transfer's type, picks the class to decode its data into, and
 * calls the handler with the sender and decoded data. Messages whose sender matches this manager's
 * sender are skipped unless receiving own messages is enabled.
 */
package cz.lorvivex.blibs.shared.redis;

import com.google.gson.Gson;

import redis.clients.jedis.JedisPubSub;
import cz.lorvivex.blibs.shared.redis.structure.SyncData;
import cz.lorvivex.blibs.shared.redis.structure.SyncHandler;
import cz.lorvivex.blibs.shared.redis.structure.SyncTransfer;
import cz.lorvivex.blibs.shared.utils.Ref;

import org.jetbrains.annotations.Nullable;

public final class SyncListener extends JedisPubSub {
    private final SyncManager syncManager;

    public SyncListener(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void onMessage(String channel, String message) {
        // Messages on any other channel are ignored.
        if(channel.equals(syncManager.getChannel())) {
            // A bad message or a failing handler is only printed, so it does not end the
            // subscription.
            try {
                SyncTransfer transfer = SyncTransfer.fromJson(message);

                SyncManager.SyncHandlerInfo info = syncManager.getHandlers().get(transfer.getType());
                Class<?> dataType = getDataType(transfer, info);

                if(info == null || dataType == null) {
                    return; // Handler or data type not found
                }

                // The sender comparison ignores case.
                if(!transfer.getSender().equalsIgnoreCase(syncManager.getSender()) || syncManager.isReceiveOwnMessages()) {
                    syncManager.getLogger().info("Received sync. From: " + transfer.getSender() + ", Type: " + transfer.getType() + ", Data: " + transfer.getData().toString());
                    // The data is decoded with Gson into the class chosen by getDataType.
                    info.getHandler().receive(transfer.getSender(), new Gson().fromJson(transfer.getData(), dataType));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    private Class<?> getDataType(SyncTransfer transfer, SyncManager.SyncHandlerInfo info) {
        if(info == null) {
            return null;
        }

        SyncHandler<?> handler = info.getHandler();

        // Class-typed data uses the type given to listen(type, Class, handler) if one was given,
        // else the type Ref.parseFirstTypeParam finds on the handler's class. Transfers sent as
        // SyncData are always decoded as SyncData.
        if(transfer.isClassType()) {
            Class<?> type = info.getDataType() != null ? info.getDataType() : Ref.parseFirstTypeParam(handler.getClass());

            if(type == null) {
                syncManager.getLogger().severe("Handler " + handler.getClass().getName() + " has no type parameters! Can't determine data type.");
                return null;
            }

            return type;
        }

        return SyncData.class;
    }
}
