package cz.lorvivex.blibs.spigot.packets.gui.events;

import cz.lorvivex.blibs.spigot.packets.gui.PacketGUI;
import cz.lorvivex.blibs.spigot.packets.gui.enums.PacketGUIClickType;
import cz.lorvivex.blibs.spigot.utils.item.CustomItemStack;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Object of this class will be send to method onClick().
 *
 * @see PacketGUIClickEvent
 */
public final class ClickEvent {

    private final PacketGUI gui;
    private final int invSlot;
    private final int playerInvSlot;
    /**
     * Player, items and type stay null until the setters fill them in after construction.
     */
    private Player player;
    private CustomItemStack guiItem;
    private PacketGUIClickType type;
    private ItemStack clickedItem;
    private ItemStack cursor;
    private ItemStack fromHotBar;

    public ClickEvent(PacketGUI gui, int slot) {
        // The gui must be non-null, because its size is read straight away.
        this.gui = gui;
        int size = gui.getSize();
        // Raw slots at or above the gui size, and -999 for a click outside the window, do not
        // belong to the gui and become -1.
        this.invSlot = slot < 0 || slot > size - 1 ? -1 : slot;
        // Sizes after the shift: gui size 27 and raw slot 30 give 3, then (9 + 3) % 36 = 12. Raw
        // slot 54 gives 27, then 36 % 36 = 0, the first hot bar slot.
        slot -= size;
        // slots after the gui belong to the player inventory, hot bar mapped to 0-8
        this.playerInvSlot = slot < 0 ? -1 : (9 + slot) % 36;
    }

    /**
     * Getter of gui that is clicked.
     *
     * @return clicked inventory
     */
    public PacketGUI getGui() {
        return gui;
    }

    /**
     * Get clicked slot of inventory GUI. This will be -1 if the
     * clicked slot is out of the GUI.
     *
     * @return inventory slot
     */
    public int getInvSlot() {
        return invSlot;
    }

    /**
     * Getter of player inventory slot.
     *
     * @return inventory slot
     */
    public int getPlayerInvSlot() {
        return playerInvSlot;
    }

    /**
     * Getter of player that clicked.
     *
     * @return player
     */
    public Player getPlayer() {
        return player;
    }

    /**
     * Getter of clicked item in gui.
     *
     * @return clicked item
     */
    public CustomItemStack getGuiItem() {
        return guiItem;
    }

    /**
     * Getter of click type.
     *
     * @return click type
     * @see PacketGUIClickType
     */
    public PacketGUIClickType getType() {
        return type;
    }

    /**
     * Getter of clicked item in player inventory.
     *
     * @return clicked item
     */
    public ItemStack getClickedItem() {
        return clickedItem;
    }

    /**
     * Get the item in players mouse cursor.
     *
     * @return mouse cursor
     */
    public ItemStack getCursor() {
        return cursor;
    }

    /**
     * Getter of item from the hot bar, relevant for number key clicks.
     *
     * @return hot bar item
     */
    public ItemStack getFromHotBar() {
        return fromHotBar;
    }

    /**
     * Internals setter of player.
     */
    public void setPlayer(Player player) {
        this.player = player;
    }

    /**
     * Internal setter of gui item.
     */
    public void setGuiItem(CustomItemStack guiItem) {
        this.guiItem = guiItem;
    }

    /**
     * Internal setter of click type.
     */
    public void setType(PacketGUIClickType type) {
        this.type = type;
    }

    /**
     * Internal setter of clicked item.
     */
    public void setClickedItem(ItemStack clickedItem) {
        this.clickedItem = clickedItem;
    }

    /**
     * Internal setter of cursor.
     */
    public void setCursor(ItemStack cursor) {
        this.cursor = cursor;
    }

    /**
     * Internal setter of from-hot-bar.
     */
    public void setFromHotBar(ItemStack fromHotBar) {
        this.fromHotBar = fromHotBar;
    }

}
