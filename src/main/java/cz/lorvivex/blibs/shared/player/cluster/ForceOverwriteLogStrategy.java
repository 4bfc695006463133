/*
 * Merges an incoming change set into the outgoing JSON object in place, letting incoming leaf
 * values win, and returns the dotted paths where both sides changed the same leaf. The public
 * method starts at the root with the message's data and old snapshot. The private one walks the
 * incoming keys and recurses into nested objects, passing the path prefix on. Each conflict is
 * logged through logHandler and, when failIfConflict is set, also runs the fail callback, but
 * merging continues.
 */
package cz.lorvivex.blibs.shared.player.cluster;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cz.lorvivex.blibs.shared.player.sync.RevalidateBasicDataMessage;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public class ForceOverwriteLogStrategy implements MergingStrategy {

    private final Consumer<String> logHandler;
    private final boolean failIfConflict;

    @Override
    public Set<String> mergeChanges(RevalidateBasicDataMessage incoming, JsonElement outgoing, JsonElement outgoingOld, Runnable fail) {
        return mergeChanges(null, incoming.getData(), incoming.getOld(), outgoing, outgoingOld, fail);
    }

    private Set<String> mergeChanges(String path, JsonElement incoming, JsonElement incomingOld, JsonElement outgoing, JsonElement outgoingOld, Runnable fail) {
        Set<String> conflicts = new HashSet<>();
        // Built with the same prefix as path, so its entries match currPath at this depth.
        Set<String> outgoingChangeIndicators = MergingStrategy.buildChangeIndicators(path, outgoing, outgoingOld);
        MergingStrategy.buildChangeIndicators(null, incoming, incomingOld);
        JsonObject in = incoming.getAsJsonObject();
        JsonObject out = outgoing.getAsJsonObject();
        for(String key : in.keySet()) {
            String currPath = path == null ? key : path + "." + key;
            if(!out.has(key)) {
                // Keys present only on the incoming side are copied unchanged.
                out.add(key, in.get(key));
            } else {
                if(in.get(key).isJsonObject()) {
                    // A nested object missing from an old snapshot is merged as if it was empty
                    // there.
                    JsonElement inOld = incomingOld.getAsJsonObject().get(key), outOld = outgoingOld.getAsJsonObject().get(key);
                    conflicts.addAll(mergeChanges(currPath, in.get(key), inOld == null ? new JsonObject() : inOld, out.get(key), outOld == null ? new JsonObject() : outOld, fail));
                } else {
                    // An incoming leaf equal to the outgoing old value is ignored. With outOld a=1
                    // and out a=2, incoming a=3 sets out a=3 and records "a" as a conflict because
                    // out had changed 1 to 2, while incoming a=1 leaves out at 2. With out a=1
                    // unchanged, incoming a=3 overwrites it without a conflict.
                    if(!in.get(key).equals(out.get(key)) && !in.get(key).equals(outgoingOld.getAsJsonObject().get(key))) {
                        out.add(key, in.get(key));
                        if(outgoingChangeIndicators.contains(currPath)) {
                            logHandler.accept("ForceOverwriteLogStrategy: Detected conflict at " + currPath + " for in " + incoming + " and out " + outgoing);
                            // fail runs once per conflict and does not stop the loop.
                            if(failIfConflict) fail.run();
                            conflicts.add(currPath);
                        }
                    }
                }
            }
        }
        // Also holds the conflicts found in nested objects.
        return conflicts;
    }

    public ForceOverwriteLogStrategy(Consumer<String> logHandler, boolean failIfConflict) {
        this.logHandler = logHandler;
        this.failIfConflict = failIfConflict;
    }
}
