/*
 * Builds a multi-line text hologram from one invisible marker PacketArmorStand per line, stacked
 * upward from location by lineOffset. Lines and settings are set through chainable methods before
 * create(). create() builds the stands with the last line at the bottom, shows them to all online
 * players if publik is true, and registers the hologram with the handler; destroy() undoes that
 * registration. The players list records viewers, and add and remove forward each player to every
 * stand. Any update delay other than -1 lets the handler's scheduler call update() to push the
 * current line texts to the stands.
 */
package cz.lorvivex.blibs.spigot.packets.hologram;

import com.google.common.collect.Lists;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.packets.armorstand.PacketArmorStand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PacketHologram {
    private final List<String> lines = new ArrayList<>();
    private final List<PacketArmorStand> stands = new ArrayList<>();
    private final List<Player> players = new ArrayList<>();
    private Location location;
    /**
     * Vertical gap between stacked lines; with three lines at y=64 they sit at 64, 64.25 and 64.5.
     */
    private double lineOffset = 0.25;
    /**
     * -1 marks the hologram static; any other value is the milliseconds the scheduler waits
     * between update() calls.
     */
    private int update = -1;
    private Boolean publik = false;

    public PacketHologram(final Location location) {
        this.location = location;
    }

    // Internal functions
    private void move() {
        // Stands were created bottom-up from location, one lineOffset apart, as in create().
        final Location loc = this.location.clone();
        for (final PacketArmorStand stand : this.stands) {
            if (stand != null) {
                stand.location(loc.clone());
            }
            loc.add(0, this.lineOffset, 0);
        }
    }

    // Creation functions
    public PacketHologram line(final Integer lineID, final String text) {
        // Replaces an existing line only, so List.set throws for a lineID outside 0..size-1; the
        // new text reaches the stands on the next update().
        this.lines.set(lineID, text);
        return this;
    }

    public PacketHologram line(final String text) {
        this.lines.add(text);
        return this;
    }

    public PacketHologram location(final Location location) {
        this.location = location;
        // Existing stands are repositioned; before create() the stands list is empty, so this only
        // stores the location.
        this.move();
        return this;
    }

    public PacketHologram lineOffset(final Double offset) {
        this.lineOffset = offset;
        return this;
    }

    public PacketHologram updateDelay(final Integer miliseconds) {
        this.update = miliseconds;
        return this;
    }

    public PacketHologram publik(final Boolean bool) {
        this.publik = bool;
        return this;
    }

    public PacketHologram create() {
        // Reversing puts the last line at location and the first on top: lines A, B, C at offset
        // 0.25 give C at y, B at y+0.25 and A at y+0.5.
        final List<String> reversed = Lists.newArrayList(lines);
        Collections.reverse(reversed);
        Location loc = location.clone();

        for (final String line : reversed) {
            final PacketArmorStand stand = new PacketArmorStand(loc)
                    .customName(line)
                    .customNameVisible(true)
                    .invisible(true)
                    .marker(true)
                    .create();

            // stands keeps bottom-to-top order, which move() and update() rely on.
            this.stands.add(stand);
            loc.add(0, this.lineOffset, 0);
        }

        if (this.isPublic()) {
            for (final Player player : Bukkit.getOnlinePlayers()) {
                this.add(player);
            }
        }

        BLibs.getApi().getPacketHologramHandler().getHolograms().add(this);
        return this;
    }

    public void update() {
        // Stands were created bottom-up, so they follow the reversed line order
        final List<String> reversed = Lists.newArrayList(lines);
        Collections.reverse(reversed);
        int i = 0;

        for (final PacketArmorStand stand : this.stands) {
            // Stands and lines pair by index from the bottom, so this expects lines to have as
            // many entries as when create() ran.
            stand.customName(reversed.get(i));
            stand.update();
            i++;
        }
    }

    /*
     * Player management
     */
    public void add(final Player player) {
        for (final PacketArmorStand stand : this.stands) {
            stand.add(player);
        }

        this.players.add(player);
    }

    public void remove(final Player player) {
        for (final PacketArmorStand stand : this.stands) {
            stand.remove(player);
        }

        this.players.remove(player);
    }

    /**
     * With soft true the stands are hidden but the player stays in players, which the join
     * listener uses to show the hologram again on rejoin.
     */
    public void remove(final Player player, final Boolean soft) {
        for (final PacketArmorStand stand : this.stands) {
            stand.remove(player);
        }

        if (!soft) {
            this.players.remove(player);
        }
    }

    public void destroy() {
        for (final PacketArmorStand stand : this.stands) {
            stand.destroy();
        }
        for (final Player player : Lists.newArrayList(this.players)) {
            this.players.remove(player);
        }

        // Once dropped from the handler's list, the scheduler no longer updates this hologram and
        // the join and quit listener no longer sees it.
        BLibs.getApi().getPacketHologramHandler().getHolograms().remove(this);
    }
    /*
     * Component management
     */
    public Location getLocation() {
        return this.location;
    }

    public List<Player> getPlayers() {
        return this.players;
    }

    public List<String> getLines() {
        return this.lines;
    }

    public Double getLineOffset() {
        return this.lineOffset;
    }

    public Boolean isStatic() {
        // Only exactly -1 counts as static.
        return this.update == -1;
    }

    public Integer getUpdateDelay() {
        return this.update;
    }

    public Boolean isPublic() {
        return this.publik;
    }
}
