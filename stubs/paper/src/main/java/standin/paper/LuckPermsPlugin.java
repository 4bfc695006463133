// Stand-in for the LuckPerms plug-in on the Paper server: registers the stand-in LuckPerms (stubs/luckperms) with
// LuckPermsProvider when enabled, and loads each player's user as they log in
package standin.paper;

import net.luckperms.api.LuckPerms;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;
import standin.luckperms.LuckPermsStandIn;

public class LuckPermsPlugin extends JavaPlugin implements Listener {
    private LuckPerms api;

    @Override
    public void onEnable() {
        try {
            api = LuckPermsStandIn.install();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        getServer().getPluginManager().registerEvents(this, this);
    }

    @EventHandler
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        api.getUserManager().loadUser(event.getUniqueId(), event.getName()).join();
    }
}
