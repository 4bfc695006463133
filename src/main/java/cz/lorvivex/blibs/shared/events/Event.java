/*
 * Events are named by canonical class name, which is null for anonymous subclasses.
 */
package cz.lorvivex.blibs.shared.events;

import java.util.List;

public abstract class Event {
    public abstract List<ListenerHolder> getHandlers();
    public String getEventName() {
        return getClass().getCanonicalName();
    }
}
