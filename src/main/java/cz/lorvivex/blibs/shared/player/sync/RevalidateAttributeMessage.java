package cz.lorvivex.blibs.shared.player.sync;

import com.google.gson.JsonElement;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Sent as "PlayerRepository:ra" when a cached attribute of a user got a new value.
 */
@Getter
@AllArgsConstructor
public class RevalidateAttributeMessage {
    private final String user;
    private final String name;
    private final JsonElement data;
}
