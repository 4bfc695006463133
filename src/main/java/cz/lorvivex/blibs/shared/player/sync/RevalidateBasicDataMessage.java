package cz.lorvivex.blibs.shared.player.sync;

import com.google.gson.JsonElement;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Sent as "PlayerRepository:rbd" after a published player was saved: the snapshot before the save
 * and the saved data.
 */
@Getter
@AllArgsConstructor
public class RevalidateBasicDataMessage {
    private final String playerName;
    private final JsonElement old;
    private final JsonElement data;
}
