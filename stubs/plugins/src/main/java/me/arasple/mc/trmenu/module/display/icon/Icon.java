// Stand-in for the TrMenu plug-in's API: an icon of a menu, its slots and the item it shows
package me.arasple.mc.trmenu.module.display.icon;

import java.util.List;
import me.arasple.mc.trmenu.module.display.MenuSession;
import org.bukkit.inventory.ItemStack;

public class Icon {
    private final Position position;
    private final Property defIcon;

    public Icon(List<Integer> slots, ItemStack item) {
        this.position = new Position(slots);
        this.defIcon = new Property(new Display(item));
    }

    public Position getPosition() {
        return position;
    }

    public Property getDefIcon() {
        return defIcon;
    }

    // The stand-in's icons look the same in every session.
    public record Position(List<Integer> slots) {
        public List<Integer> currentPosition(MenuSession session) {
            return slots;
        }
    }

    public record Property(Display display) {
        public Display getDisplay() {
            return display;
        }
    }

    public record Display(ItemStack item) {
        public ItemStack get(MenuSession session) {
            return item.clone();
        }
    }
}
