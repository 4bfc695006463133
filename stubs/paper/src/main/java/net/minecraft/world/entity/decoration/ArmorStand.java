// Stand-in for the server's armor stand entity: its flags and poses are entity data values.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.Rotations;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Each flag is kept under its own named entry, while the server packs these four flags into one
 * byte of entity data.
 */
public class ArmorStand extends LivingEntity {
    public ArmorStand(Level level, double x, double y, double z) {
        super(EntityType.ARMOR_STAND, level);
        setPos(x, y, z);
    }

    public void setShowArms(boolean showArms) {
        entityData.set("show_arms", showArms);
    }

    public void setNoBasePlate(boolean noBasePlate) {
        entityData.set("no_base_plate", noBasePlate);
    }

    public void setSmall(boolean small) {
        entityData.set("small", small);
    }

    public void setMarker(boolean marker) {
        entityData.set("marker", marker);
    }

    public void setHeadPose(Rotations pose) {
        entityData.set("head_pose", pose);
    }

    public void setBodyPose(Rotations pose) {
        entityData.set("body_pose", pose);
    }

    public void setLeftArmPose(Rotations pose) {
        entityData.set("left_arm_pose", pose);
    }

    public void setRightArmPose(Rotations pose) {
        entityData.set("right_arm_pose", pose);
    }

    public void setLeftLegPose(Rotations pose) {
        entityData.set("left_leg_pose", pose);
    }

    public void setRightLegPose(Rotations pose) {
        entityData.set("right_leg_pose", pose);
    }
}
