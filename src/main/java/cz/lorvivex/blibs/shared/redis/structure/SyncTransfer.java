/*
 * Serializable message envelope that Gson turns into a JSON tree and back. Each new instance gets
 * a random UUID and carries a sender, a type string, a raw JSON payload and a boolean flag. Gson
 * reads and writes the fields by reflection, so fromJson restores every field found in the JSON.
 */
package cz.lorvivex.blibs.shared.redis.structure;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.UUID;

public class SyncTransfer implements Serializable {

    /**
     * Set when the object is constructed; a parsed copy keeps the uuid written in the JSON instead
     * of a new one.
     */
    private final String uuid = UUID.randomUUID().toString();
    private final String sender;

    public static SyncTransfer fromJson(String json) {
        return new GsonBuilder().create().fromJson(json, SyncTransfer.class);
    }

    public JsonObject toJson() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }

    private final String type;
    private final JsonElement data;

    public String getUuid() {
        return uuid;
    }

    public String getSender() {
        return sender;
    }

    public String getType() {
        return type;
    }

    public JsonElement getData() {
        return data;
    }

    public boolean isClassType() {
        return isClassType;
    }

    private final boolean isClassType;

    public SyncTransfer(String sender, String type, JsonElement data, boolean isClassType) {
        this.sender = sender;
        this.type = type;
        this.data = data;
        this.isClassType = isClassType;
    }
}
