/*
 * Single-method callback that receives an event passed to it.
 */
package cz.lorvivex.blibs.shared.events;

public interface EventListener {
    void listen(Event event);
}
