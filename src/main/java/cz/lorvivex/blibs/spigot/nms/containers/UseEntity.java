/*
 * Holds the entity id, the shift-click flag and the vector from an entity-use packet.
 */
package cz.lorvivex.blibs.spigot.nms.containers;

import cz.lorvivex.blibs.spigot.packets.Vector3f;

public record UseEntity(int entityID, boolean shiftClick, Vector3f vector3f) {
}
