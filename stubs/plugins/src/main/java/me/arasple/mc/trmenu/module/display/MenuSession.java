// Stand-in for the TrMenu plug-in's API: the menu a player has open
package me.arasple.mc.trmenu.module.display;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MenuSession {
    public static final Map<UUID, MenuSession> SESSIONS = new ConcurrentHashMap<>();
    private final UUID viewer;
    private final Menu menu;

    // Opening the menu: the session is kept until it is closed.
    public MenuSession(UUID viewer, Menu menu) {
        this.viewer = viewer;
        this.menu = menu;
        SESSIONS.put(viewer, this);
    }

    public Menu getMenu() {
        return menu;
    }

    // The stand-in sends no window packets, so the flags change nothing.
    public void close(boolean closeWindow, boolean updateInventory) {
        SESSIONS.remove(viewer, this);
    }
}
