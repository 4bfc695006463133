// Stand-in for the server's target of a teleport (position only here).
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public record PositionMoveRotation(Vec3 position) {
    public static PositionMoveRotation of(Entity entity) {
        return new PositionMoveRotation(entity.position());
    }
}
