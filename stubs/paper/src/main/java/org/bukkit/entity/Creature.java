// Stand-in for the Paper API: org.bukkit.entity.Creature
package org.bukkit.entity;

public interface Creature extends LivingEntity {
}
