/*
 * A registry of packet armor stands keyed by entity id, filled by PacketArmorStand.create and
 * emptied by its destroy; PacketHandler reads it to route entity-use clicks. A quit listener takes
 * the leaving player off every stand they view, and destroy tears down all stands.
 */
package cz.lorvivex.blibs.spigot.packets.armorstand;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.BLibsAPI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"unused", "deprecation"})
public class PacketArmorStandHandler {
    @NonNull
    protected final Map<Integer, PacketArmorStand> armorStandList = new HashMap<>();

    public PacketArmorStandHandler(BLibs plugin, BLibsAPI api) {
        api.getListenerHandler().addListener(plugin, new Listener() {
            @EventHandler
            public void onQuit(PlayerQuitEvent event) {
                // remove() only changes a stand's viewer list, not this map, so streaming over the
                // map's values here is unaffected. The quitting player is also sent a destroy
                // packet for each stand.
                PacketArmorStandHandler.this.armorStandList.values().stream()
                        .filter(armorStand -> armorStand.getPlayers().contains(event.getPlayer()))
                        .forEach(armorStand -> armorStand.remove(event.getPlayer()));
            }
        });
    }

    @NotNull
    public Map<Integer, PacketArmorStand> getArmorStandList() {
        return armorStandList;
    }

    @NonNull
    public Collection<PacketArmorStand> getArmorStands() {
        return this.armorStandList.values();
    }

    public void destroy() {
        // Copy first: each destroy() removes its stand from the map
        new ArrayList<>(this.armorStandList.values()).forEach(PacketArmorStand::destroy);
    }
}
