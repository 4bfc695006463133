// Stand-in for the Paper API: org.bukkit.entity.ArmorStand
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
}
