package cz.lorvivex.blibs.shared.events;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One registration in an event's handler list.
 */
@Getter
@AllArgsConstructor
public class ListenerHolder {
    private final EventListener listener;
}
