// Stand-in for the TrMenu plug-in's API: a menu, its title lines and its icons
package me.arasple.mc.trmenu.module.display;

import java.util.List;
import java.util.Set;
import me.arasple.mc.trmenu.module.display.icon.Icon;

public class Menu {
    private final Settings settings;
    private final Set<Icon> icons;

    public Menu(List<String> title, Set<Icon> icons) {
        this.settings = new Settings(title);
        this.icons = icons;
    }

    public Settings getSettings() {
        return settings;
    }

    public Set<Icon> getIcons() {
        return icons;
    }

    public record Settings(List<String> title) {
        public List<String> getTitle() {
            return title;
        }
    }
}
