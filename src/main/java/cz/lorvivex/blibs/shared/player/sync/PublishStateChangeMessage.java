package cz.lorvivex.blibs.shared.player.sync;

import com.google.gson.JsonElement;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Sent as "PlayerRepository:psc" when a player is published (state true, data is the player's JSON)
 * or unpublished (state false, data null).
 */
@Getter
@AllArgsConstructor
public class PublishStateChangeMessage {
    private final String playerName;
    private final boolean state;
    private final JsonElement data;
}
