package cz.lorvivex.blibs.spigot.packets.gui.items;

import com.cryptomorin.xseries.XMaterial;
import cz.lorvivex.blibs.spigot.packets.gui.PacketGUI;
import cz.lorvivex.blibs.spigot.packets.gui.enums.PacketGUIClickType;
import cz.lorvivex.blibs.spigot.utils.item.CustomItemStack;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Extension of {@link CustomItemStack}, that add support of clicking in inventory.
 */
public abstract class PacketGUIClickableItem extends CustomItemStack {

    /**
     * Default constructor.
     */
    public PacketGUIClickableItem(Material item) {
        // Constructors only hand the item to CustomItemStack; click behaviour lives entirely in
        // the subclass.
        super(item);
    }

    /**
     * Default constructor.
     */
    public PacketGUIClickableItem(ItemStack item) {
        super(item);
    }

    /**
     * Default constructor.
     */
    public PacketGUIClickableItem(XMaterial item) {
        super(item);
    }

    /**
     * Default constructor.
     */
    public PacketGUIClickableItem(CustomItemStack item) {
        super(item);
    }

    /**
     * Method that is triggered on clicking this item.
     *
     * @param player who clicked
     * @param gui    that is clicked
     * @param type   type of the click
     * @param slot   inventory slot that was clicked
     * @return click result
     */
    public abstract boolean onClick(Player player, PacketGUI gui, PacketGUIClickType type, int slot);

}
