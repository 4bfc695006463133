package cz.lorvivex.blibs.shared.redis.structure;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import lombok.Getter;

/**
 * A free-form payload for SyncManager. Receivers get it back through Gson, so toJson is the Gson
 * tree of its own fields.
 */
@Getter
public class SyncData {
    private final JsonObject data = new JsonObject();

    public JsonElement toJson() {
        return new Gson().toJsonTree(this);
    }
}
