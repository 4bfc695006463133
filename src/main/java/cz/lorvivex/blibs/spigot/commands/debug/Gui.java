/*
 * Serves the "gui" debug label by opening one of three packet GUIs built once in the constructor.
 * testGUI fills a six-row chest with glass whose amount equals the slot number, so each slot shows
 * its own index. gui1 and gui2 are one-row chests whose diamond and gold blocks open each other,
 * and whose barrier items pair returning true with a "Close" message. perform opens testGUI when
 * the first argument is "gui", otherwise gui1.
 */
package cz.lorvivex.blibs.spigot.commands.debug;

import com.cryptomorin.xseries.XMaterial;
import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.packets.gui.PacketGUI;
import cz.lorvivex.blibs.spigot.packets.gui.enums.PacketGUIType;
import cz.lorvivex.blibs.spigot.utils.Messages;
import cz.lorvivex.blibs.spigot.utils.item.CustomItemStack;
import cz.lorvivex.blibs.spigot.utils.item.ItemUtils;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Gui implements Debug {

    private final PacketGUI testGUI = new PacketGUI(PacketGUIType.CHEST9X6, Component.text("Inventory Slot Numbers"));
    private final PacketGUI gui1;
    private PacketGUI gui2;

    public Gui() {
        CustomItemStack item = new CustomItemStack(Material.GLASS);

        // Starting at 1 leaves slot 0 empty; slot 7, for example, gets glass with amount 7.
        for (int i = 1; i < 54; i++) {
            item.amount(i);
            // The shared item is re-amounted on each pass, so each slot gets a clone of its
            // current stack rather than item itself.
            testGUI.setItem(new CustomItemStack(item.getStack().clone()), i);
        }

        ItemUtils.clickAble(Material.DIAMOND_BLOCK, data -> {
            Player player = data.player();
            player.sendMessage("Click - Open second");
            gui2.open(player);
            return false;
        });
        // These lambdas read gui2 and gui1 only when a player clicks, after the constructor has
        // assigned both, so gui1 can refer to gui2 before it is built.
        this.gui1 = new PacketGUI(PacketGUIType.CHEST9X1)
                .setItem(ItemUtils.clickAble(Material.DIAMOND_BLOCK, data -> {
                    Player player = data.player();
                    player.sendMessage("Click - Open second");
                    gui2.open(player);
                    return false;
                }), 2)
                .setItem(new CustomItemStack(Material.BARRIER), 6)
                .setClickEvent(event -> {
                    event.getPlayer().sendMessage("Click - Event - Slot " + event.getInvSlot());
                    if (event.getGuiItem() != null)
                        if (event.getGuiItem().getStack().getType() == Material.BARRIER) {
                            event.getPlayer().sendMessage("Close");
                            return true;

                        }
                    return false;
                })
                .setItem(new CustomItemStack(new ItemStack(Material.STRING)), 3);


        this.gui2 = new PacketGUI(PacketGUIType.CHEST9X1)
                .setItem(ItemUtils.clickAble(new CustomItemStack(Material.GOLD_BLOCK).setString("tag", "1"), data -> {
                    Player player = data.player();
                    player.sendMessage("Click - Open first");
                    gui1.open(player);
                    return false;
                }), 4)
                .setItem(ItemUtils.clickAble(Material.BARRIER, data -> {
                    Player player = data.player();
                    player.sendMessage("Close");
                    return true;
                }), 6)
                .setItem(new CustomItemStack(XMaterial.PLAYER_HEAD)
                        .placeholderHead("%player_name%")
                        .addLore("playername: %player_name%"), 7);
        // The head and lore carry %player_name% placeholders, and 5000 is set as this GUI's update
        // delay.
        gui2.setUpdateDelay(5000);
    }

    @Override
    public String getLabel() {
        return "gui";
    }

    @Override
    public void perform(final CommandSender sender, final String[] args, final BLibs plugin) {
        if (!(sender instanceof Player player)) return;

        if (args[0].equalsIgnoreCase("gui")) {
            testGUI.open(player);

            player.sendMessage(Messages.DEBUG_GUI.parse());
            return;
        }

        gui1.open(player);

    }


}
