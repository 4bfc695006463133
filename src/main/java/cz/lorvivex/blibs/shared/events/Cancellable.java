/*
 * Lets an event be marked as cancelled and checked for it.
 */
package cz.lorvivex.blibs.shared.events;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancelled);
}
