/*
 * Restores the health of stacked WildStacker mobs after a hit whose raw damage is greater than
 * their current health. It only acts on creatures in a whitelisted stack with more than one
 * member. It records the health before the hit and writes it back one tick later through the
 * owning plugin's scheduler.
 */
package cz.lorvivex.blibs.spigot.hooks.wildstacker;

import com.bgsoftware.wildstacker.api.WildStackerAPI;
import com.bgsoftware.wildstacker.api.objects.StackedEntity;

import cz.lorvivex.blibs.spigot.BLibs;

import org.bukkit.entity.Creature;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class StackedMobKeepHealth implements Listener {

    private final BLibs plugin;

    public StackedMobKeepHealth(BLibs plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onKill(EntityDamageEvent event) {
        if (event.getEntity() instanceof Creature) {
            // Creature extends LivingEntity, so this cast cannot fail after the instanceof check.
            LivingEntity e = (LivingEntity) event.getEntity();
            if (WildStackerAPI.getStackedEntity(e).isWhitelisted()) {
                StackedEntity se = WildStackerAPI.getStackedEntity(e);

                // A stack of exactly one is left alone and takes the damage normally.
                if (se.getStackAmount() > 1) {
                    double lastHealth = e.getHealth();
                    // The comparison uses the raw event damage. For example, with health 8 and
                    // damage 10 the health is set back to 8 on the next tick, while damage 5
                    // changes nothing.
                    if (event.getDamage() > lastHealth) {
                        // Deferring by one tick lets this tick's damage processing finish before
                        // the stored health is written back.
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                e.setHealth(lastHealth);
                            }
                        }.runTaskLater(plugin, 1L);
                    }
                }
            }
        }
    }

}
