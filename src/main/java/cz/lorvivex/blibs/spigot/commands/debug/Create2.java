/*
 * Reopens the GUI saved by the createitem command: it loads guiTest.yml through
 * Config.loadFromFile, rebuilds the gui section with CustomClickCreate as click handler, and opens
 * it for the sender. Non-player senders get nothing.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import cz.lorvivex.blibs.shared.dataholder.Config;
import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.packets.gui.CustomClick;
import cz.lorvivex.blibs.spigot.packets.gui.PacketGUI;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Create2 implements Debug {

    @Override
    public String getLabel() {
        return "create2";
    }

    @Override
    public void perform(CommandSender sender, String[] args, BLibs plugin) {
        if (!(sender instanceof Player player)) return;
        Config config = Config.loadFromFile(plugin, "guiTest.yml");
        PacketGUI packetGUI = BLibs.getApi().getPacketGuiHandler()
                .createGUIFrom(config, "gui", null, new CustomClick(CustomClickCreate.class));
        packetGUI.open(player);
    }
}
