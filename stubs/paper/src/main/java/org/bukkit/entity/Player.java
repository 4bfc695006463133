// Stand-in for the Paper API: org.bukkit.entity.Player
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.Set;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.block.Block;

public interface Player extends HumanEntity, OfflinePlayer {
    @Override
    String getName();

    boolean isOnline();

    Player getPlayer();

    InetSocketAddress getAddress();

    boolean performCommand(String command);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);

    <T> void spawnParticle(org.bukkit.Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);

    boolean canSee(Entity entity);

    void updateInventory();

    Block getTargetBlock(Set<Material> transparent, int maxDistance);
}
