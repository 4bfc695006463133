package cz.lorvivex.blibs.shared;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * Test helper: a BungeeCord plug-in named BLibs whose data folder is BLibs/ in the given folder,
 * for the shared code that finds its files through Universal. Its proxy knows only that folder.
 */
public final class TestPlugin extends Plugin {
    private final ProxyServer proxy;
    private final PluginDescription description = new PluginDescription();

    public TestPlugin(File pluginsFolder) {
        super(null, null);
        this.proxy = new FolderProxy(pluginsFolder);
        description.setName("BLibs");
    }

    @Override
    public ProxyServer getProxy() {
        return proxy;
    }

    @Override
    public PluginDescription getDescription() {
        return description;
    }

    private static final class FolderProxy extends ProxyServer {
        private final File pluginsFolder;

        FolderProxy(File pluginsFolder) {
            this.pluginsFolder = pluginsFolder;
        }

        @Override public File getPluginsFolder() { return pluginsFolder; }
        @Override public String getName() { return null; }
        @Override public String getVersion() { return null; }
        @Override public String getTranslation(String name, Object... args) { return null; }
        @Override public Logger getLogger() { return null; }
        @Override public Collection<ProxiedPlayer> getPlayers() { return null; }
        @Override public ProxiedPlayer getPlayer(String name) { return null; }
        @Override public ProxiedPlayer getPlayer(UUID uuid) { return null; }
        @Override public Map<String, ServerInfo> getServers() { return null; }
        @Override public ServerInfo getServerInfo(String name) { return null; }
        @Override public PluginManager getPluginManager() { return null; }
        @Override public ConfigurationAdapter getConfigurationAdapter() { return null; }
        @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
        @Override public ReconnectHandler getReconnectHandler() { return null; }
        @Override public void setReconnectHandler(ReconnectHandler handler) { }
        @Override public void stop() { }
        @Override public void stop(String reason) { }
        @Override public void registerChannel(String channel) { }
        @Override public void unregisterChannel(String channel) { }
        @Override public Collection<String> getChannels() { return null; }
        @Override public String getGameVersion() { return null; }
        @Override public int getProtocolVersion() { return 0; }
        @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
        @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
        @Override public CommandSender getConsole() { return null; }
        @Override public TaskScheduler getScheduler() { return null; }
        @Override public int getOnlineCount() { return 0; }
        @Override public void broadcast(String message) { }
        @Override public void broadcast(BaseComponent... message) { }
        @Override public void broadcast(BaseComponent message) { }
        @Override public Collection<String> getDisabledCommands() { return null; }
        @Override public ProxyConfig getConfig() { return null; }
        @Override public Collection<ProxiedPlayer> matchPlayer(String partialName) { return null; }
        @Override public Title createTitle() { return null; }
        @Override public Unsafe unsafe() { return null; }
    }
}
