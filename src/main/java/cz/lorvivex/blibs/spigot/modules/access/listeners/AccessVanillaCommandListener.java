/*
 * Blocks the vanilla whitelist command, whether a player types it or the console runs it. The
 * command is cancelled and the sender gets the configured Access.Whitelist.Wrong message instead.
 */
package cz.lorvivex.blibs.spigot.modules.access.listeners;

import cz.lorvivex.blibs.spigot.BLibsModules;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;

public class AccessVanillaCommandListener implements Listener
{
    private final BLibsModules module;

    public AccessVanillaCommandListener(BLibsModules module)
    {
        this.module = module;
    }
    @EventHandler
    public void ontCommand(PlayerCommandPreprocessEvent event)
    {
        String[] args = event.getMessage().split(" ");

        // Only the first space-separated token is compared, ignoring case, so "/WhiteList add
        // Steve" is caught. The namespaced "/minecraft:whitelist" form is matched too.
        if (args[0].equalsIgnoreCase("/whitelist") || args[0].equalsIgnoreCase("/minecraft:whitelist"))
        {
            event.setCancelled(true);
            event.getPlayer().sendMessage(module.getModules().getStringCC("Access.Whitelist.Wrong"));
        }
    }

    @EventHandler
    public void onConsoleCommand(ServerCommandEvent event)
    {
        String[] args = event.getCommand().split(" ");

        // Console commands arrive without a leading slash, so the bare names are compared here.
        if (args[0].equalsIgnoreCase("whitelist") || args[0].equalsIgnoreCase("minecraft:whitelist"))
        {
            event.setCancelled(true);
            Bukkit.getConsoleSender().sendMessage(module.getModules().getStringCC("Access.Whitelist.Wrong"));
        }
    }
}
