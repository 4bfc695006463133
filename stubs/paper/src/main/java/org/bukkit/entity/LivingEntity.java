// Stand-in for the Paper API: org.bukkit.entity.LivingEntity
package org.bukkit.entity;

public interface LivingEntity extends Entity {
    double getHealth();

    void setHealth(double health);
}
