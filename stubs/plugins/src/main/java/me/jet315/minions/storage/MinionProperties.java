// Stand-in for the JetsMinions plug-in's API: one minion type
package me.jet315.minions.storage;

import org.bukkit.inventory.ItemStack;

public class MinionProperties {
    private final String identifier;
    private final Skin defaultMinionSkin;
    private final ItemStack displayItem;

    public MinionProperties(String identifier, String skinName, ItemStack displayItem) {
        this.identifier = identifier;
        this.defaultMinionSkin = new Skin(skinName);
        this.displayItem = displayItem;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Skin getDefaultMinionSkin() {
        return defaultMinionSkin;
    }

    public ItemStack getDisplayItem() {
        return displayItem;
    }

    public record Skin(String displayName) {
        public String getDisplayName() {
            return displayName;
        }
    }
}
