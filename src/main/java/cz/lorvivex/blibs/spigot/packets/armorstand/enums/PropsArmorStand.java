/*
 * Names the armor stand properties, from display flags and the six pose parts to the name, as enum
 * constants.
 */
package cz.lorvivex.blibs.spigot.packets.armorstand.enums;

public enum PropsArmorStand {

    ARMS,

    BASE_PLATE,

    SMALL,

    MARKER,

    NAME_VISIBLE,

    INVISIBLE,

    GLOW,

    HEAD_POSE,

    BODY_POSE,

    LEFT_ARM_POSE,

    RIGHT_ARM_POSE,

    LEFT_LEG_POSE,

    RIGHT_LEG_POSE,

    NAME,

}
