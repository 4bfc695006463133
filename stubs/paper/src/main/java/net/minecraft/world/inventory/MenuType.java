// Stand-in for the server's container window types.
package net.minecraft.world.inventory;

/**
 * This stub is a record holding only a name, while the server's menu types are registry entries
 * built from a menu factory and feature flags.
 */
public record MenuType<T>(String name) {
    public static final MenuType<?> GENERIC_9x1 = new MenuType<>("generic_9x1");
    public static final MenuType<?> GENERIC_9x2 = new MenuType<>("generic_9x2");
    public static final MenuType<?> GENERIC_9x3 = new MenuType<>("generic_9x3");
    public static final MenuType<?> GENERIC_9x4 = new MenuType<>("generic_9x4");
    public static final MenuType<?> GENERIC_9x5 = new MenuType<>("generic_9x5");
    public static final MenuType<?> GENERIC_9x6 = new MenuType<>("generic_9x6");
    public static final MenuType<?> GENERIC_3x3 = new MenuType<>("generic_3x3");
    public static final MenuType<?> ANVIL = new MenuType<>("anvil");
    public static final MenuType<?> BEACON = new MenuType<>("beacon");
    public static final MenuType<?> BLAST_FURNACE = new MenuType<>("blast_furnace");
    public static final MenuType<?> BREWING_STAND = new MenuType<>("brewing_stand");
    public static final MenuType<?> CRAFTING = new MenuType<>("crafting");
    public static final MenuType<?> ENCHANTMENT = new MenuType<>("enchantment");
    public static final MenuType<?> FURNACE = new MenuType<>("furnace");
    public static final MenuType<?> GRINDSTONE = new MenuType<>("grindstone");
    public static final MenuType<?> HOPPER = new MenuType<>("hopper");
    public static final MenuType<?> LECTERN = new MenuType<>("lectern");
    public static final MenuType<?> LOOM = new MenuType<>("loom");
    public static final MenuType<?> MERCHANT = new MenuType<>("merchant");
    public static final MenuType<?> CARTOGRAPHY_TABLE = new MenuType<>("cartography_table");
    public static final MenuType<?> SMOKER = new MenuType<>("smoker");
    public static final MenuType<?> STONECUTTER = new MenuType<>("stonecutter");
    public static final MenuType<?> SHULKER_BOX = new MenuType<>("shulker_box");
    public static final MenuType<?> SMITHING = new MenuType<>("smithing");

    @Override
    public String toString() {
        return name;
    }
}
