package cz.lorvivex.blibs.spigot.packets.gui.enums;

/**
 * Enumeration of all GUI click types. Each key is built from the click mode, button and slot.
 */
public enum PacketGUIClickType {

    /**
     * None of defined click types.
     */
    NONE(""),
    /**
     * Left button click without shift pressed.
     */
    LEFT_CLICK("Mode0|Button0|Slot"),
    /**
     * Right button click without shift pressed.
     */
    RIGHT_CLICK("Mode0|Button1|Slot"),
    /**
     * Left shift click.
     */
    SHIFT_LEFT_CLICK("Mode1|Button0|Slot"),
    /**
     * Right shift click.
     */
    SHIFT_RIGHT_CLICK("Mode1|Button1|Slot"),
    /**
     * Number key 1 click.
     */
    NUMBER_KEY_1("Mode2|Button0|Slot"),
    /**
     * Number key 2 click.
     */
    NUMBER_KEY_2("Mode2|Button1|Slot"),
    /**
     * Number key 3 click.
     */
    NUMBER_KEY_3("Mode2|Button2|Slot"),
    /**
     * Number key 4 click.
     */
    NUMBER_KEY_4("Mode2|Button3|Slot"),
    /**
     * Number key 5 click.
     */
    NUMBER_KEY_5("Mode2|Button4|Slot"),
    /**
     * Number key 6 click.
     */
    NUMBER_KEY_6("Mode2|Button5|Slot"),
    /**
     * Number key 7 click.
     */
    NUMBER_KEY_7("Mode2|Button6|Slot"),
    /**
     * Number key 8 click.
     */
    NUMBER_KEY_8("Mode2|Button7|Slot"),
    /**
     * Number key 9 click.
     */
    NUMBER_KEY_9("Mode2|Button8|Slot"),
    /**
     * Middle mouse button click.
     */
    MIDDLE_CLICK("Mode3|Button2|Slot"),
    /**
     * Item drop.
     */
    DROP("Mode4|Button0|Slot"),
    /**
     * CTRL + Q item drop.
     */
    CTRL_DROP("Mode4|Button1|Slot"),
    /**
     * Left mouse button click out of gui.
     */
    LEFT_CLICK_OUT("Mode4|Button0|Slot-999"),
    /**
     * Right mouse button click out of gui.
     */
    RIGHT_CLICK_OUT("Mode4|Button1|Slot-999"),
    /**
     * Double left click, that will pick up all items of same type.
     */
    DOUBLE_CLICK("Mode6|Button0|Slot");

    /**
     * Cached once so parse() does not copy the enum array on every call.
     */
    private static final PacketGUIClickType[] values;
    private final String value;

    static {
        values = values();
    }

    /**
     * Constructor.
     */
    PacketGUIClickType(String value) {
        this.value = value;
    }

    /**
     * Find click type by its mode, button and slot.
     *
     * @return matching click type, or NONE
     */
    public static PacketGUIClickType parse(int mode, int button, int slot) {
        for (PacketGUIClickType clickType : values) {
            // Only the slot -999 is kept in the key; every other slot is dropped. Mode 0, button
            // 1, slot 12 gives "Mode0|Button1|Slot" (RIGHT_CLICK), and mode 4, button 0, slot -999
            // gives "Mode4|Button0|Slot-999" (LEFT_CLICK_OUT). The first constant in declaration
            // order wins, and NONE's empty key never matches.
            if (clickType.getValue().equalsIgnoreCase("Mode" + mode + "|Button" + button + "|Slot" + (slot == -999 ? slot : ""))) {
                return clickType;
            }
        }
        // Unknown combinations, such as mode 5, fall back to NONE rather than null.
        return NONE;
    }

    /**
     * Getter of field value.
     *
     * @return value
     */
    public String getValue() {
        return value;
    }
}
