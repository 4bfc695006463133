// Stand-in server internals: a boss bar; its viewers receive it (printed) when they are added and when it changes
package standin.paper;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/**
 * Viewers only receive printed lines here; unlike Paper's bar, it has no visibility flag and no
 * removePlayer.
 */
public class BossBarImpl implements BossBar {
    private final List<Player> players = new ArrayList<>();
    private String title;
    private BarColor color;
    private BarStyle style;
    private double progress = 1.0;

    public BossBarImpl(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    private synchronized void show(Player player) {
        ((PlayerImpl) player).inbox().receive("(boss bar \"" + title.replaceAll("§.", "") + "\" " + color + " " + style + " " + Math.round(progress * 100) + "%)");
    }

    private synchronized void changed() {
        players.forEach(this::show);
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        changed();
    }

    @Override
    public void setColor(BarColor color) {
        this.color = color;
        changed();
    }

    @Override
    public void setStyle(BarStyle style) {
        this.style = style;
        changed();
    }

    @Override
    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        this.progress = progress;
        changed();
    }

    @Override
    public synchronized void addPlayer(Player player) {
        if (!players.contains(player)) {
            players.add(player);
            show(player);
        }
    }

    @Override
    public synchronized void removeAll() {
        // Unlike Paper, which hides the bar from everyone removed, this only empties the list and
        // sends nothing.
        players.clear();
    }
}
