/*
 * Deletes from the sending player the six test permissions that Perm adds. Entries added with an
 * empty server are removed by name alone; those added for server1, server2 or server3 are removed
 * with that server named.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import cz.lorvivex.blibs.shared.utils.Perms;
import cz.lorvivex.blibs.spigot.BLibs;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Remove implements Debug {

    @Override
    public String getLabel() {
        return "remove";
    }

    @Override
    public void perform(final CommandSender sender, final String[] args, final BLibs plugin) {
        if (!(sender instanceof Player player)) return;

        UUID id = player.getUniqueId();
        // These six names and servers must match those Perm adds, or test entries stay behind.
        Perms.removePermission(id, "test1");
        Perms.removePermission(id, "test2", "server1");
        Perms.removePermission(id, "test3");
        Perms.removePermission(id, "test4", "server2");
        Perms.removePermission(id, "test5", "server3");
        Perms.removePermission(id, "test6");
    }
}
