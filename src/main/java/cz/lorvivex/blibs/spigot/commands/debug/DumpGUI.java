/*
 * Dumps the menu a player currently has open in another plugin's menu system into a new numbered
 * YAML file as a packet GUI definition. Run from the console with a player name in args[2], it
 * looks up that player's menu session and turns each icon into a CustomItemStack at the icon's
 * current position, with legacy formatting converted to components. It then converts the menu
 * title, picks the next free file name under dump-invs and writes everything through
 * GUICreateConfig.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import cz.lorvivex.blibs.shared.dataholder.Config;
import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.packets.gui.enums.PacketGUIType;
import cz.lorvivex.blibs.spigot.utils.item.CustomItemStack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.arasple.mc.trmenu.module.display.MenuSession;
import me.arasple.mc.trmenu.module.display.icon.Icon;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DumpGUI implements Debug {

    @Override
    public boolean console() {
        return true;
    }

    @Override
    public String getLabel() {
        return "dumpgui";
    }

    @Override
    public void perform(CommandSender sender, String[] args, BLibs plugin) {
        // Only the console gets any effect; a player sender falls through and nothing happens.
        // args must hold at least three entries, since args[2] is the target name.
        if (sender instanceof ConsoleCommandSender) {
            Player player = Bukkit.getPlayer(args[2]);
            // An offline or unknown name ends the command quietly.
            if (player == null) return;
            // A player with no menu open has no session, and the command does nothing.
            MenuSession menuSession = MenuSession.SESSIONS.get(player.getUniqueId());
            if (menuSession == null) return;
            Set<Icon> icons = menuSession.getMenu().getIcons();
            List<CustomItemStack> customItems = new ArrayList<>();
            for (Icon icon : icons) {
                // The slot list is the icon's position as resolved for this session, passed whole
                // to setSlot.
                List<Integer> position = icon.getPosition().currentPosition(menuSession);
                // The stack is the icon's default display as rendered for this session.
                ItemStack stack = icon.getDefIcon().getDisplay().get(menuSession);
                // Convert legacy section-coded name and lore to Adventure components
                ItemMeta itemMeta = stack.getItemMeta();
                // convert if it contain displayName
                if (itemMeta.hasDisplayName()) {
                    // Display names here use section-sign codes, which legacySection parses,
                    // unlike the ampersand serializer used for the title.
                    Component component = LegacyComponentSerializer.legacySection().deserialize(itemMeta.getDisplayName());
                    itemMeta.displayName(component);
                }
                if (itemMeta.hasLore()) {
                    List<Component> components = itemMeta
                            .getLore()
                            .stream()
                            .<Component>map(LegacyComponentSerializer.legacySection()::deserialize)
                            .toList();
                    itemMeta.lore(components);
                }
                // The edited meta only takes effect once it is set back on the stack, which
                // happens before the stack is wrapped.
                stack.setItemMeta(itemMeta);

                CustomItemStack customItemStack = new CustomItemStack(stack);
                customItemStack.setSlot(position);
                customItems.add(customItemStack);
            }
            // Only the first title line is used, and it is parsed with & codes.
            Component title = LegacyComponentSerializer.legacyAmpersand().deserialize(menuSession.getMenu().getSettings().getTitle().get(0));
            // count existing dumps to pick the next file name
            String folder = plugin.getDataFolder().getPath()+ "/dump-invs/";
            File folderFile = new File(folder);
            File[] files = folderFile.listFiles();
            // The file name starts at the count of entries in dump-invs; for example, 3 existing
            // files give 3.yml, or the next number with no file. A missing folder counts as 0.
            int folderLength = files == null ? 0 : files.length;
            while (new File(folderFile, folderLength + ".yml").exists()) folderLength++;
            Config config = Config.loadFromFile(plugin, "dump-invs/"+folderLength+".yml");
            // The items are written at the root of the file (empty section path) as a CHEST9X6
            // GUI.
            BLibs.getApi().getPacketGuiHandler().GUICreateConfig(config, "", PacketGUIType.CHEST9X6, title, -1, customItems);
        }
    }
}
