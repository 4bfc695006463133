package cz.lorvivex.blibs.spigot.packets.particle;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;

/**
 * Overloads fill in missing arguments with zero offsets, speed 1, amount 1 and no particle data.
 */
public class ParticleUtils {
    public static void spawnParticle(Player player, Object particle, Location location){
        spawnParticle(player, particle, location, 0, 0, 0, 1, 1, null);
    }
    /**
     * The coordinates are placed in the player's current world.
     */
    public static void spawnParticle(Player player, Object particle, float x, float y, float z){
        spawnParticle(player, particle, new Location(player.getWorld(), x, y, z), 0, 0, 0, 1, 1, null);
    }
    public static void spawnParticle(Player player, Object particle, Location location, float speed, int amount){
        spawnParticle(player, particle, location, 0, 0, 0, speed, amount, null);
    }
    public static void spawnParticle(Player player, Object particle, Location location, float offsetX, float offsetY, float offsetZ, float speed, int amount){
        spawnParticle(player, particle, location, offsetX, offsetY, offsetZ, speed, amount, null);
    }
    public static void spawnParticle(Player player, Object particle, float x, float y, float z, float speed, int amount){
        spawnParticle(player, particle, new Location(player.getWorld(), x, y, z), 0, 0, 0, speed, amount, null);
    }
    public static void spawnParticle(Player player, Object particle, Location location, float speed, int amount, CParticleData data){
        spawnParticle(player, particle, location, 0, 0, 0, speed, amount, data);
    }

    /**
     *
     * @param player player to send packets
     * @param particle define particle type
     * @param location start location of particles
     * @param offsetX maximum distance of particles on x axis
     * @param offsetY maximum distance of particles on y axis
     * @param offsetZ maximum distance of particles on z axis
     * @param speed particle speed
     * @param amount amount of particles to spawn
     * @param data particle data
     */
    public static void spawnParticle(Player player, Object particle, Location location,
                                     float offsetX, float offsetY, float offsetZ,
                                     float speed, int amount, CParticleData data) {
        // The target takes amount before the offsets, unlike these methods, so keep this argument
        // order when editing either side.
        Object options = data instanceof CParticleData.RedstoneOptions dust ? new Particle.DustOptions(Color.fromRGB(dust.red(), dust.green(), dust.blue()), 1) : null;
        player.spawnParticle((Particle) particle, location, amount, offsetX, offsetY, offsetZ, speed, options);
    }
}
