/*
 * Holds an opaque packet, an integer id and an opaque item object together.
 */
package cz.lorvivex.blibs.spigot.nms.containers;

public record ItemPacket(Object packet, int id, Object item) {
}
