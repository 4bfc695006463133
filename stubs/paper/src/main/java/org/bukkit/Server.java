// Stand-in for the Paper API: org.bukkit.Server
package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.map.MapView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getName();

    String getVersion();

    String getBukkitVersion();

    String getMinecraftVersion();

    Logger getLogger();

    String getMotd();

    int getMaxPlayers();

    String getIp();

    int getPort();

    Collection<? extends Player> getOnlinePlayers();

    boolean getOnlineMode();

    Player getPlayer(String name);

    Player getPlayer(UUID id);

    OfflinePlayer getOfflinePlayer(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    World getWorld(String name);

    List<World> getWorlds();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    CommandMap getCommandMap();

    ConsoleCommandSender getConsoleSender();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    int broadcast(String message, String permission);

    void setWhitelist(boolean value);

    Set<OfflinePlayer> getWhitelistedPlayers();

    void reloadWhitelist();

    MapView createMap(World world);

    BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags);

    UnsafeValues getUnsafe();

    PlayerProfile createProfile(String name);
}
