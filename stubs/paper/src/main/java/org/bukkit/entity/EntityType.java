// Stand-in for the Paper API: org.bukkit.entity.EntityType
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ITEM, ARMOR_STAND, PIG, COW, SHEEP, CHICKEN, BLAZE, ZOMBIE, SKELETON, CREEPER, SPIDER, CAVE_SPIDER, ENDERMAN, SILVERFISH, ENDERMITE,
    WITHER, IRON_GOLEM, VILLAGER, SLIME, MAGMA_CUBE, WITCH, GHAST
}
