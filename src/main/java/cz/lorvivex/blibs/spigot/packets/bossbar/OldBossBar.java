package cz.lorvivex.blibs.spigot.packets.bossbar;

import cz.lorvivex.blibs.spigot.BLibs;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/**
 * A boss bar shown to one player, progress in percent. It is drawn with the server's boss bar, so
 * there is no entity for move() to keep in front of the player.
 */
public class OldBossBar {

    private final Player player;
    private final BossBar bar;

    public OldBossBar(final Player player, final String title, final float progress) {
        this.player = player;
        this.bar = Bukkit.createBossBar(title, BarColor.PINK, BarStyle.SOLID);
        this.bar.setProgress(progress / 100);
    }

    public Player getPlayer() {
        return this.player;
    }

    /**
     * Shows the bar and lists it in the handler until remove().
     */
    public void show() {
        this.bar.addPlayer(this.player);
        BLibs.getApi().getPacketBossbarHandler().getData().add(this);
    }

    public void remove() {
        this.bar.removeAll();
        BLibs.getApi().getPacketBossbarHandler().getData().remove(this);
    }

    public void setTitle(final String title) {
        this.bar.setTitle(title);
    }

    public void move() {
    }
}
