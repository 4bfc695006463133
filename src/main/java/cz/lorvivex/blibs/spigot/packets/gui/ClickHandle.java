/*
 * Runs the command list of a clickable GUI item when a player clicks it, handling each trimmed
 * entry by its prefix: [TELL] sends a placeholder-parsed rich message, [SOUND] plays a sound,
 * [TELEPORT] moves the player to the item's stored loc value, [CONSOLE] runs as the console,
 * [CLOSE] stops and returns true, and anything else runs as the player. Commands and teleports are
 * scheduled onto the main server thread with runTask, while messages and sounds happen at once,
 * inside the click handling.
 */
package cz.lorvivex.blibs.spigot.packets.gui;

import com.Zrips.CMI.CMI;
import com.Zrips.CMI.Modules.tp.TpManager;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.packets.gui.enums.PacketGUIClickType;
import cz.lorvivex.blibs.spigot.packets.gui.items.PacketGUIClickableItem;
import cz.lorvivex.blibs.spigot.utils.Utils;
import cz.lorvivex.blibs.spigot.utils.item.CustomItemStack;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;

public final class ClickHandle extends PacketGUIClickableItem {

    private final BLibs plugin;

    public ClickHandle(final BLibs plugin, final CustomItemStack stack) {
        super(stack);
        this.plugin = plugin;
    }

    @Override
    public boolean onClick(final Player p, final PacketGUI gui, final PacketGUIClickType click, final int slot) {
        for (final String command : this.getCmds()) {
            final String cmd = command.trim();
            if (cmd.startsWith("[TELL]")) {
                p.sendRichMessage(Utils.parsePlaceholders(p, cmd.substring(6)));
                continue;
            }
            if (cmd.startsWith("[SOUND]")) {
                // Expects name-volume-pitch, e.g. "[SOUND]entity_player_levelup-1-0.5" gives
                // volume 1 and pitch 0.5; any other number of parts skips the entry without
                // playing anything.
                final String[] soundArgs = cmd.substring(7).split("-");
                if (soundArgs.length == 3)
                    p.playSound(p.getLocation(), Sound.valueOf(soundArgs[0].toUpperCase()), SoundCategory.MASTER,
                            Float.parseFloat(soundArgs[1]), Float.parseFloat(soundArgs[2]));
                continue;
            }
            if (cmd.startsWith("[TELEPORT]")) {
                final String[] locs = this.getString("loc").split("/");
                Location loc = null;
                // The loc value must be world/x/y/z/yaw/pitch; a wrong part count or a parse
                // failure leaves loc null and the entry is skipped.
                if (locs.length != 6)
                    continue;
                try {
                    loc = new Location(Bukkit.getWorld(locs[0]), Double.parseDouble(locs[1]),
                            Double.parseDouble(locs[2]), Double.parseDouble(locs[3]), Float.parseFloat(locs[4]),
                            Float.parseFloat(locs[5]));
                } catch (final Exception exception) {
                }
                if (loc == null)
                    continue;
                final String warmup = this.getString("warmup");
                // The text after "[TELEPORT] " is the required permission, e.g. "[TELEPORT]
                // warp.spawn" gives warp.spawn; a bare "[TELEPORT]" gives an empty permission,
                // which lets anyone teleport.
                final String permission = cmd.length() == 10 ? "" : cmd.substring(11);
                final boolean cmi = Bukkit.getPluginManager().isPluginEnabled("CMI");
                final Location finalLoc = loc;
                Bukkit.getScheduler().runTask(this.plugin, () -> {
                    // Holders of the permission named by the warmup value teleport at once; others
                    // need the entry's permission, an empty permission or the item's teleport
                    // flag, and then go through the CMI warm-up when that plugin is enabled.
                    if (warmup != null && p.hasPermission(warmup)) {
                        p.teleport(finalLoc);
                    } else if (p.hasPermission(permission) || permission.isEmpty() || this.getBoolean("teleport")) {
                        if (cmi) {
                            CMI.getInstance().getWarmUpManager().startTeleportUsage(TpManager.TpAction.tp, p, finalLoc);
                        } else {
                            p.teleport(finalLoc);
                        }
                    }
                });
                continue;
            }
            // Returning here means the entries after [CLOSE] are never run.
            if (cmd.equalsIgnoreCase("[CLOSE]"))
                return true;
            if (cmd.startsWith("[CONSOLE]")) {
                run(p, cmd.substring(9), true);
                continue;
            }
            run(p, cmd, false);
        }

        return false;
    }

    private void run(final Player player, final String cmd, final boolean console) {
        Bukkit.getScheduler().runTask(this.plugin, () -> {
            if (console) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
            } else {
                player.performCommand(cmd);
            }
        });
    }
}
