package cz.lorvivex.blibs.shared.player.cluster;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cz.lorvivex.blibs.shared.player.sync.RevalidateBasicDataMessage;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public interface MergingStrategy {

    Set<String> mergeChanges(RevalidateBasicDataMessage incoming, JsonElement outgoing, JsonElement outgoingOld, Runnable fail);

    static MergingStrategy forceOverwriteAndLog(Consumer<String> logHandler) {
        return forceOverwriteAndLog(logHandler, false);
    }

    static MergingStrategy forceOverwriteAndLog(Consumer<String> logHandler, boolean failIfConflict) {
        return new ForceOverwriteLogStrategy(logHandler, failIfConflict);
    }

    /**
     * Collects dotted paths of leaf values in outgoingChange that differ from old, recursing into
     * nested objects. Example: change {a:1, b:{c:2}} with old {a:1, b:{c:3}} gives {"b.c"}. A leaf
     * key missing from old counts as changed, and so does each leaf of a nested object missing from
     * old. Keys only in old are not reported.
     */
    static Set<String> buildChangeIndicators(String prefix, JsonElement outgoingChange, JsonElement old) {
        Set<String> result = new HashSet<>();
        JsonObject outObject = outgoingChange.getAsJsonObject();
        for(String key : outObject.keySet()) {
            JsonElement outVal = outObject.get(key);
            JsonElement oldVal = old.getAsJsonObject().get(key);
            String childPath = prefix == null ? key : prefix + "." + key;
            if(outVal.isJsonObject()) {
                result.addAll(buildChangeIndicators(childPath, outVal, oldVal == null ? new JsonObject() : oldVal));
            } else if(!outVal.equals(oldVal)) {
                result.add(childPath);
            }
        }
        return result;
    }

}
