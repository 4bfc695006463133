/*
 * Gives the sending player six test permissions, test1 to test6, which vary the numeric value
 * between 600 and 0, the server between empty and named, and the final flag between true and
 * false. Remove deletes the same six.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import cz.lorvivex.blibs.shared.utils.Perms;
import cz.lorvivex.blibs.spigot.BLibs;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Perm implements Debug {

    @Override
    public String getLabel() {
        return "perm";
    }

    @Override
    public void perform(final CommandSender sender, final String[] args, final BLibs plugin) {
        if (!(sender instanceof Player player)) return;

        UUID id = player.getUniqueId();
        Perms.addPermission(id, "test1", 600L, "", true);
        Perms.addPermission(id, "test2", 0L, "server1", true);
        Perms.addPermission(id, "test3", 600L, "", false);
        Perms.addPermission(id, "test4", 0L, "server2", false);
        Perms.addPermission(id, "test5", 600L, "server3", true);
        Perms.addPermission(id, "test6", 0L, "", true);
    }
}
