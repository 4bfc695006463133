package cz.lorvivex.blibs.spigot.packets.sign;

import com.google.common.collect.Lists;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.utils.ComponentUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;

/**
 * Holds four text lines for one location and resends them to each viewer as a sign update packet.
 * No block is placed.
 */
public class PacketSign {

    /**
     *
     * This class refers to a PacketSign Object
     *
     * It allows you to display a sign to the client without placing a sign
     *
     */

    private final Set<Player> players = new HashSet<>();

    private final Location location;
    private final String[] lines = new String[4];

    private boolean publik;
    private PacketSignClickEvent event;

    /**
     * Last packet object built. A non-null value means create() or update() has run, and the
     * setters then resend to current viewers.
     */
    private Object sign;

    public PacketSign(Location location) {
        this.location = location;

        // Lines start as empty strings. update() copies them with List.of, which rejects null
        // elements.
        for (int i = 0; i < 4; i++) lines[i] = "";

        publik = false;
    }

    /**
     * Set the lines the sign will have
     *
     * @param line1 line 1 as string
     * @param line2 line 2 as string
     * @param line3 line 3 as string
     * @param line4 line 4 as string
     * @return the modified instance
     */
    public PacketSign line(String line1, String line2, String line3, String line4) {
        // A null line is stored as an empty one, since update() copies the lines with List.of,
        // which rejects null elements.
        lines[0] = Objects.requireNonNullElse(line1, "");
        lines[1] = Objects.requireNonNullElse(line2, "");
        lines[2] = Objects.requireNonNullElse(line3, "");
        lines[3] = Objects.requireNonNullElse(line4, "");

        if (sign != null) update();

        return this;
    }

    /**
     * Update single line of a sign
     *
     * @param line the plain string to update line with
     * @return the modified instance
     */
    public PacketSign line1(String line) {
        return line(line, 0);
    }

    public PacketSign line2(String line) {
        return line(line, 1);
    }

    public PacketSign line3(String line) {
        return line(line, 2);
    }

    public PacketSign line4(String line) {
        return line(line, 3);
    }

    private PacketSign line(String line, int index) {
        // A null line leaves the stored text unchanged, but viewers are still refreshed.
        if (line != null) lines[index] = line;
        if (sign != null) update();

        return this;
    }

    /**
     * Set the sign public or private. Public signs are sent to each player connecting and removed on leave
     *
     * @param bool publik or not
     * @return the modified instance
     */
    public PacketSign publik(boolean bool) {
        publik = bool;
        if (sign != null) update();
        return this;
    }

    /**
     * An actual code which will get executed when performing an event (click, or right-click?) with this sign
     *
     * @param event the event to be fired
     * @return the instance
     */
    public PacketSign clickEvent(PacketSignClickEvent event) {
        this.event = event;
        return this;
    }

    public void onClick(Player player, Action action) {
        if (event == null) return;

        event.onClick(player, this, action);
    }

    /**
     * Create a packet sign to be private. Requires players to be added beforehand.
     *
     * @return the created sign instance
     */
    public PacketSign create() {
        // Sends nothing. It only builds an empty packet and registers the sign, so the join, quit,
        // click and break listeners can find it.
        sign = BLibs.nms().PacketPlayOutTileEntityData(
                location,
                new String[4]
        );

        BLibs.getApi().getPacketSignHandler().getData().add(this);
        return this;
    }

    /**
     * Remove a player from a sign
     *
     * @param player the player to remove
     */
    public void remove(Player player) {
        players.remove(player);
        // The real block state is resent only when a real sign stands here; otherwise the client
        // keeps showing the packet text.
        if (location.getBlock().getState() instanceof Sign state) state.update(); //cuz we want to hide the packet sign
    }

    /**
     * Add one or multiple players to a sign
     *
     * @param players the players to add
     */
    public void add(Player... players) {
        for (Player player : players) add(player);
    }

    public void add(Player player) {
        players.add(player);
        // Sends at once. Adding a player twice resends, but the set keeps one entry.
        update(player);
    }

    /**
     * Update all members of a sign
     */
    public void update() {
        for (Player player : players) update(player);
    }

    /**
     * Update a single player
     *
     * @param player the player to update sign for
     */

    public void update(Player player) {
        // Placeholders are resolved per viewer, so each player may see different text. The sign
        // field ends up holding the last player's packet.
        List<String> strings = ComponentUtils.parsePAPIMini(List.of(this.lines), player);
        String[] lines = strings.toArray(new String[0]);

        sign = BLibs.nms().PacketPlayOutTileEntityData(
                location,
                lines
        );
        BLibs.nms().sendPacket(player, sign);
    }

    /**
     * Destroy the sign by removing all members
     */
    public void destroy() {
        // Iterates a copy because remove() changes the players set.
        var viewers = Lists.newArrayList(players);

        for (Player player : viewers) {
            remove(player);
            players.remove(player);
        }

        // Unregistered last, so listeners stop matching this sign.
        BLibs.getApi().getPacketSignHandler().getData().remove(this);
    }

    public String getLine1() {
        return lines[0];
    }

    public String getLine2() {
        return lines[1];
    }

    public String getLine3() {
        return lines[2];
    }

    public String getLine4() {
        return lines[3];
    }

    public boolean isPublic() {
        return publik;
    }

    /**
     * Returns the live set; changes here skip the packet resend.
     */
    public Set<Player> getPlayers() {
        return players;
    }

    public Location getLocation() {
        return location;
    }

    public String[] getLines() {
        return lines;
    }

    public PacketSignClickEvent getEvent() {
        return event;
    }
}
