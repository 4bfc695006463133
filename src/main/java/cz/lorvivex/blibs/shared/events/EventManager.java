package cz.lorvivex.blibs.shared.events;

public final class EventManager {

    /**
     * Runs every listener in the event's handler list, in list order, on the calling thread. A
     * Cancellable event is cancelled when a listener sets the flag; the caller reads it after.
     */
    public static void call(Event event) {
        for (ListenerHolder holder : event.getHandlers()) {
            holder.getListener().listen(event);
        }
    }

    private EventManager() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
