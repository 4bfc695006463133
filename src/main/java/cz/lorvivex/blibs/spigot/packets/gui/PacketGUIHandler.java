/*
 * Tracks which PacketGUI each player has open and moves GUI layouts between configuration files
 * and live PacketGUI objects. An asynchronous task started in the constructor runs every tick and
 * calls update on each open GUI whose update delay, in milliseconds, has passed since its last
 * update; a delay of -1 turns this off. convertGUI and GUICreateConfig write a layout into a
 * Config, and createGUIFrom reads one back, wrapping clickable items in ClickHandle or a
 * CustomClick product. The handler never adds to data itself; the map is exposed as protected and
 * through getData.
 */
package cz.lorvivex.blibs.spigot.packets.gui;

import com.google.common.collect.Lists;

import cz.lorvivex.blibs.shared.dataholder.Config;
import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.packets.gui.enums.PacketGUIType;
import cz.lorvivex.blibs.spigot.utils.ComponentUtils;
import cz.lorvivex.blibs.spigot.utils.item.CustomItemStack;
import cz.lorvivex.blibs.spigot.utils.item.ItemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PacketGUIHandler {
    /**
     * Keyed by viewer, so a GUI shared by several players appears once per viewer; the update task
     * then visits it several times, but the timestamp in updates lets only the first visit in a
     * run pass.
     */
    protected final Map<Player, PacketGUI> data = new ConcurrentHashMap<>();
    /**
     * Last update time in ms per GUI; a GUI with no entry counts as updated at 0 and so updates on
     * its first check. Entries are never removed here.
     */
    private final Map<PacketGUI, Long> updates = new HashMap<>();
    private final BLibs plugin;

    public PacketGUIHandler(final BLibs plugin) {
        this.plugin = plugin;
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            for (PacketGUI gui : this.data.values()) {
                if (gui.getUpdateDelay() == -1)
                    continue;
                // Example: with a delay of 500 and a last update at 1000, the GUI updates on the
                // first tick where the current time is past 1500.
                if (this.updates.getOrDefault(gui, 0L) + gui.getUpdateDelay() < System.currentTimeMillis()) {
                    this.updates.put(gui, System.currentTimeMillis());
                    gui.update();
                }
            }
        }, 0L, 1L);
    }

    public boolean hasOpenGUI(final Player player) {
        return this.data.containsKey(player);
    }

    public void closeGUI(final Player player) {
        final PacketGUI gui = this.data.get(player);
        if (gui != null)
            gui.close(player);
    }

    public void closeAllGUIs() {
        for (final PacketGUI gui : this.data.values()) {
            // The viewers are copied first, so closing a player may change the GUI's viewer list
            // without disturbing this loop.
            for (final Player player : Lists.newArrayList(gui.getViewers())) {
                gui.close(player);
            }
        }
    }

    public PacketGUI getGUI(final Player player) {
        return this.data.getOrDefault(player, null);
    }

    public void convertGUI(final Config cfg, final String path, final Inventory inventory,
            final Component title) {
        final List<CustomItemStack> customItemStacks = new ArrayList<>();

        final ItemStack[] contents = inventory.getContents();
        // Empty and air slots are skipped; each kept item records its slot index so the layout
        // keeps its positions.
        for (int i = 0; i < inventory.getSize(); i++) {
            final ItemStack itemStack = contents[i];
            if (itemStack == null || itemStack.getType().isAir())
                continue;
            final CustomItemStack customStack = new CustomItemStack(itemStack);
            customStack.setSlot(i);
            customItemStacks.add(customStack);
        }
        // The type comes from the inventory size; the null itempath puts items under path.Items.,
        // and -1 disables updates.
        final PacketGUIType type = PacketGUIType.getType(inventory.getSize());
        GUICreateConfig(cfg, path, type, title, -1, customItemStacks, null);
    }

    public void GUICreateConfig(final Config cfg, String path, final PacketGUIType type, final Component title,
            final int update, final List<CustomItemStack> items) {
        GUICreateConfig(cfg, path, type, title, update, items, "");
    }

    public void GUICreateConfig(Config cfg, String path, final PacketGUIType type, final Component title,
            final int update, final List<CustomItemStack> items, String itempath) {
        // A null cfg falls back to testgui.yml in the plugin data folder, and an empty path to
        // "gui".
        if (cfg == null)
            cfg = new Config(this.plugin.getDataFolder() + "/testgui.yml");
        if (path.isEmpty())
            path = "gui";

        cfg.set(path + ".Type", type.name());
        cfg.set(path + ".Title", MiniMessage.miniMessage().serialize(title));
        cfg.set(path + ".Update", update);

        if (itempath == null || itempath.isEmpty())
            itempath = path + ".Items.";

        // Items go under consecutive numeric keys, e.g. path "gui" gives gui.Items.0, gui.Items.1
        // and so on, each storing its own slot, commands and extra data.
        if (!itempath.endsWith("."))
            itempath += ".";
        int i = 0;
        for (final CustomItemStack item : items) {
            ItemUtils.set(cfg, item, itempath + i, item.getSlot(), item.getCmds(), item.getExtra());
            i += 1;
        }
        cfg.saveYaml();
    }

    public PacketGUI createGUIFrom(Config cfg, String path) {
        return createGUIFrom(cfg, path, null);
    }

    public PacketGUI createGUIFrom(Config cfg, String path, String items) {
        return createGUIFrom(cfg, path, items, null);
    }

    public PacketGUI createGUIFrom(Config cfg, String path, String items, CustomClick custom) {
        // Example: "menu" becomes "menu.", so the type is read from menu.Type; an empty path reads
        // top-level keys.
        if (!path.endsWith(".") && !path.isEmpty())
            path += ".";

        PacketGUI gui = new PacketGUI(PacketGUIType.valueOf(cfg.getString(path + "Type").toUpperCase()));
        if (cfg.exists(path + "Title"))
            gui.setTitle(ComponentUtils.parseArgs(cfg.getString(path + "Title")));
        if (cfg.exists(path + "Update"))
            gui.setUpdateDelay(cfg.getInt(path + "Update", -1));
        // Without an explicit items section, items are read from path + "Items", matching what
        // GUICreateConfig writes.
        if (items == null || items.isEmpty())
            items = path + "Items";
        for (String itemName : cfg.getKeys(items, false)) {
            String itempath = items + "." + itemName + ".";
            CustomItemStack stack = ItemUtils.get(cfg, itempath);
            // Only items flagged Clickable are wrapped, in ClickHandle by default or in the
            // CustomClick subclass when one is given.
            if (cfg.getBoolean(itempath + "Clickable"))
                if (custom == null)
                    stack = new ClickHandle(this.plugin, stack);
                else
                    stack = custom.get(stack);
            boolean pass = false;
            // A Slot list places the same stack in every listed slot; when it yields nothing, Slot
            // is read as a single integer.
            for (int i : cfg.getIntegerList(itempath + "Slot")) {
                gui.setItem(stack, i);
                pass = true;
            }

            if (!pass)
                gui.setItem(stack, cfg.getInt(itempath + "Slot"));
        }
        return gui;
    }

    public Map<Player, PacketGUI> getData() {
        return this.data;
    }
}
