package cz.lorvivex.blibs.spigot.packets.particle;

/**
 * Extra data for particles that take it.
 */
public interface CParticleData {

    /**
     * Dust colour, 0 to 255 per channel.
     */
    record RedstoneOptions(int red, int green, int blue) implements CParticleData {
    }
}
