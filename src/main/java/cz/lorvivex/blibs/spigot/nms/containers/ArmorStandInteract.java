/*
 * Holds an opaque armor stand object together with its integer entity id.
 */
package cz.lorvivex.blibs.spigot.nms.containers;

public record ArmorStandInteract(Object stand, int id) {
}
