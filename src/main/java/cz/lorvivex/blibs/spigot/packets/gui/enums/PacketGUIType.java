package cz.lorvivex.blibs.spigot.packets.gui.enums;

/**
 * Enumeration of all GUI types. Used for manual creating custom GUI.
 * Every type contains additional data about gui window.
 */
public enum PacketGUIType {

    CHEST9X1("GENERIC_9X1", "CHEST", 9),
    CHEST9X2("GENERIC_9X2", "CHEST", 18),
    CHEST9X3("GENERIC_9X3", "CHEST", 27),
    CHEST9X4("GENERIC_9X4", "CHEST", 36),
    CHEST9X5("GENERIC_9X5", "CHEST", 45),
    CHEST9X6("GENERIC_9X6", "CHEST", 54),
    CHEST3X3("GENERIC_3X3", "DISPENSER", 9),

    ANVIL,
    BEACON,
    BLAST_FURNACE,
    BREWING_STAND,
    CRAFTING,
    ENCHANTMENT,
    FURNACE,
    GRINDSTONE,
    HOPPER,
    LECTERN,
    LOOM,
    MERCHANT,
    SMOKER,
    CARTOGRAPHY,
    STONECUTTER,

    SHULKER_BOX,
    SMITHING,

    ;

    private final String value;
    private final String oldValue;
    private final Integer size;

    /**
     * Basic constructor.
     */
    PacketGUIType() {
        // Non-chest types use their own name for both value and oldValue, with a default size of
        // 9.
        this.value = name();
        this.oldValue = name();
        this.size = 9;
    }

    /**
     * Advanced constructor.
     *
     * @param value    custom value
     * @param oldValue custom old value
     * @param size     size of gui
     */
    PacketGUIType(String value, String oldValue, int size) {
        this.value = value;
        this.oldValue = oldValue;
        this.size = size;
    }

    /**
     * Find chest gui type matching given size.
     *
     * @param size specific size of gui
     * @return gui type fit onto given size, or CHEST9X6 if no matching type is found
     */
    public static PacketGUIType getType(int size) {
        for (PacketGUIType guiType : PacketGUIType.values()) {
            if (guiType.size == null || guiType.size != size) {
                continue;
            }
            // Only oldValue "CHEST" counts, so size 9 returns CHEST9X1 and never CHEST3X3.
            if (guiType.oldValue.equals("CHEST")) {
                return guiType;
            }
        }
        // Sizes with no chest match, such as 20 or 0, fall back to the largest chest.
        return CHEST9X6;
    }

    /**
     * Getter of field value.
     *
     * @return gui value
     */
    public String getValue() {
        // CHEST9X3 gives "minecraft:generic_9x3", and ANVIL gives "minecraft:anvil".
        return "minecraft:" + value.toLowerCase();
    }

    /**
     * Getter of field size.
     *
     * @return gui size
     */
    public int getSize() {
        return size;
    }

}
