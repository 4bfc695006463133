/*
 * Connects a ServerQuery session to a TeamSpeak 3 server, loads the configured mapping from
 * permission-group names to TeamSpeak server group ids, and syncs one client's server groups with
 * their LuckPerms groups. connect must succeed before any method that uses bot, and loadRoles must
 * run before check, which reads the role maps through the manager's interface. runGroupSync starts
 * a repeating TeamSpeakGroupSync task that calls check for verified clients. disconnect stops that
 * task and then closes the session.
 */
package cz.lorvivex.blibs.spigot.bots.teamspeak.bot;

import com.github.theholywaffle.teamspeak3.TS3Api;
import com.github.theholywaffle.teamspeak3.TS3Config;
import com.github.theholywaffle.teamspeak3.TS3Query;
import com.github.theholywaffle.teamspeak3.api.event.TS3EventType;
import com.github.theholywaffle.teamspeak3.api.event.TS3Listener;
import com.github.theholywaffle.teamspeak3.api.reconnect.ReconnectStrategy;
import com.github.theholywaffle.teamspeak3.api.wrapper.Client;
import com.github.theholywaffle.teamspeak3.api.wrapper.ServerGroup;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.BLibsAPI;
import cz.lorvivex.blibs.spigot.BLibsModules;
import cz.lorvivex.blibs.spigot.bots.LoadBots;
import cz.lorvivex.blibs.spigot.bots.teamspeak.TeamSpeakManager;
import cz.lorvivex.blibs.spigot.bots.teamspeak.bot.Command.TeamSpeakCommandI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.data.DataType;
import net.luckperms.api.node.Node;
import net.luckperms.api.query.QueryOptions;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

public class TeamSpeakBot {

    private final BLibs plugin;
    /**
     * Filled through addCommand; TeamSpeakListener matches incoming private text against each
     * command's label.
     */
    private final List<TeamSpeakCommandI> commands = new ArrayList<>();
    private final BLibsAPI api;
    private final BLibsModules module;
    private final LoadBots bots;
    private final String
            host,
            user,
            password,
            botname;
    private final Integer
            serverID,
            defaultChannel,
            queryPort;

    /**
     * Single roles, as a config role name mapped to one server group id, kept in config order.
     */
    private final LinkedHashMap<String, Integer> roles = Maps.newLinkedHashMap();
    /**
     * Role sections, as a section name mapped to an ordered map of role names to group ids; within
     * a section, the order decides which role wins in check.
     */
    private final LinkedHashMap<String, LinkedHashMap<String, Integer>> subRoles = Maps.newLinkedHashMap();
    /**
     * Server group ids that are treated differently for players who hold the sync-skip permission
     * in check.
     */
    private final List<Integer> ignoreRoles = new ArrayList<>();

    public TS3Api bot;
    public TS3Query query;
    public TS3Config config;
    /**
     * Null while no sync task is scheduled; stopGroupSync cancels the task and resets this field
     * to null.
     */
    private BukkitRunnable groupSync = null;


    public TeamSpeakBot(BLibs plugin, BLibsAPI api, BLibsModules module, LoadBots bots, String host, Integer queryPort, String user, String password, Integer serverID, Integer defaultChannel, String botname) {
        this.plugin = plugin;
        this.api = api;
        this.module = module;
        this.bots = bots;

        this.host = host;
        this.queryPort = queryPort;
        this.user = user;
        this.password = password;
        this.serverID = serverID;
        this.defaultChannel = defaultChannel;
        this.botname = botname;
    }

    /**
     * Returns false instead of throwing if any step fails, and leaves config, query and bot set to
     * whatever was built before the failure. The virtual server is selected before whoAmI and
     * moveQuery because both act on the query client within that server.
     */
    public Boolean connect() {

        try{
            config = new TS3Config();
            config.setHost(host);
            config.setQueryPort(queryPort);
            config.setEnableCommunicationsLogging(true);
            // The library's exponential backoff strategy re-establishes a dropped connection on
            // its own, so one connect call can stay valid across drops.
            config.setReconnectStrategy(ReconnectStrategy.exponentialBackoff());

            query = new TS3Query(config);
            query.connect();
            bot = query.getApi();
            bot.login(user, password);
            bot.selectVirtualServerById(serverID);
            // Compares the current channel with defaultChannel and moves only when they differ, so
            // a reconnect that already lands in that channel skips the move.
            if (bot.whoAmI().getChannelId() != defaultChannel) {
                bot.moveQuery(defaultChannel);
            }
            if (!bot.whoAmI().getNickname().equalsIgnoreCase(botname)) {
                bot.setNickname(botname);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public void disconnect() {
        // The sync task is cancelled first so it is not left running against a session that is
        // being closed. Null checks and resets let disconnect be called again safely after a
        // partial connect.
        stopGroupSync();
        if (bot != null) {
            bot.logout();
            bot = null;
        }

        if (query != null) {
            query.exit();
            query = null;
        }
    }

    public void runGroupSync() {
        groupSync = new TeamSpeakGroupSync(api, bots);
        // The task runs off the main thread, starts immediately and then repeats every 12000
        // ticks, about ten minutes at the nominal 20 ticks per second.
        groupSync.runTaskTimerAsynchronously(plugin, 0L, 12000L);
    }

    public void stopGroupSync() {
        if (groupSync != null) {
            groupSync.cancel();
            groupSync = null;
        }
    }

    public void joinChannel(Integer defaultChannel) {
        bot.moveQuery(defaultChannel);
    }

    public void setBotName(String botname) {
        if (!bot.whoAmI().getNickname().equalsIgnoreCase(botname)) {
            bot.setNickname(botname);
        }
    }

    public void selectServerID(Integer serverID) {
        bot.selectVirtualServerById(serverID);
    }

    public void addListener(TS3Listener listener) {
        bot.addTS3Listeners(listener);
    }

    public void addCommand(TeamSpeakCommandI command) {
        commands.add(command);
    }

    /**
     * Subscribes to private text messages and channel events; TeamSpeakListener only receives
     * events that belong to these registrations.
     */
    public void registerEvents() {
        bot.registerEvent(TS3EventType.TEXT_PRIVATE);
        bot.registerEvent(TS3EventType.CHANNEL);
    }

    public TS3Api getBot() {
        return bot;
    }

    /**
     * Call once per load: roles, subRoles and ignoreRoles are only added to, never cleared, so a
     * second call would append duplicate ignore ids.
     */
    public void loadRoles() {
        for (String role : module.getBots().getKeys("Linkers.TeamSpeak.Settings.Roles")) {
            // A key whose integer value is 0 is read as a section of sub-roles. For example, Ranks
            // with VIP: 10 and MVP: 11 becomes a subRoles entry, while Verify: 5 becomes a single
            // role.
            if (module.getBots().getInt("Linkers.TeamSpeak.Settings.Roles." + role) == 0) {
                LinkedHashMap<String, Integer> list = Maps.newLinkedHashMap();
                for (String r : module.getBots().getKeys("Linkers.TeamSpeak.Settings.Roles." + role)) {
                    list.put(r, module.getBots().getInt("Linkers.TeamSpeak.Settings.Roles." + role + "." + r));
                }
                this.subRoles.put(role, list);
            } else {
                this.roles.put(role, module.getBots().getInt("Linkers.TeamSpeak.Settings.Roles." + role));
            }
        }
        // Ids are stored as strings in config; a value that is not an integer throws
        // NumberFormatException from here.
        for (String roleId : module.getBots().getStringList("Linkers.TeamSpeak.Settings.IgnoreRoles")) {
            ignoreRoles.add(Integer.parseInt(roleId));
        }
    }

    public List<TeamSpeakCommandI> getCommands() {
        return commands;
    }

    /**
     * Returns the live map, not a copy; changes by callers affect later checks.
     */
    public HashMap<String, Integer> getRoles() {
        return roles;
    }

    public LinkedHashMap<String, LinkedHashMap<String, Integer>> getSubRoles() {
        return subRoles;
    }

    public List<Integer> getIgnoreRoles() {
        return ignoreRoles;
    }

    /**
     * Looks up the link row for the TeamSpeak unique id uuid, then either syncs groups for the
     * linked player or strips every configured group from an unlinked client. dbId is the client's
     * database id, which the group calls need. The work runs later on async threads, so the method
     * returns before any group changes take place.
     */
    public void check(TS3Api bot, String uuid, Integer dbId) {
        LuckPerms lp = LuckPermsProvider.get();
        TeamSpeakManager teamSpeakManager = bots.getTeamSpeakManager();
        api.getDatabaseHandler().getCoreDB().query("SELECT * FROM core.LinkTeamSpeak WHERE uuid = ?", uuid).thenAcceptAsync(rs -> {
           try {
               if (rs.next()) {
                   String name = rs.getString("name");
                   // The stored name is resolved to a Minecraft UUID through Bukkit's offline
                   // player lookup. Exceptions inside thenApply are not caught by the surrounding
                   // try; they complete the returned future, whose exceptionally prints them.
                   lp.getUserManager().loadUser(Bukkit.getOfflinePlayer(name).getUniqueId()).thenApply(user ->
                   {
                       final LinkedList<Integer> teamSpeakRoles = Lists.newLinkedList();
                       final LinkedList<String> serverGroups = Lists.newLinkedList();
                       // Set when the player has the bcore.events.teamspeak.sync.skip permission,
                       // including through inheritance.
                       boolean block = false;
                       Bukkit.getConsoleSender().sendMessage("§9TeamSpeak §f- §bChecking.. §e" + name);
                       // Only the player's own nodes are read here, so a group.x node yields group
                       // x and groups held only through inheritance are not counted. Duplicates
                       // are skipped.
                       for(Node node : user.getData(DataType.NORMAL).toCollection()) {
                           String key = node.getKey();
                           if(key.startsWith("group.")) {
                               String groupName = key.replace("group.", "");
                               if(!serverGroups.contains(groupName)) {
                                   serverGroups.add(groupName);
                               }
                           }
                       }
                       for (Node node : user.resolveInheritedNodes(QueryOptions.nonContextual())) {
                           String key = node.getKey();
                           if (key.equalsIgnoreCase("bcore.events.teamspeak.sync.skip")) {
                               block = true;
                               break;
                           }
                       }
                       // Current server groups of the client, used below so that adds and removals
                       // are only queued when they would change something.
                       for (ServerGroup serverGroup : bot.getServerGroupsByClientId(dbId)) {
                           teamSpeakRoles.add(serverGroup.getId());
                       }
                       List<Integer> ignore = teamSpeakManager.getInterface().getIgnoreRoles();
                       List<Integer> toAdd = new ArrayList<>();
                       List<Integer> toRemove = new ArrayList<>();
                       // Each single role is added when the player has the matching group and is
                       // missing the TeamSpeak group, and removed when the player lacks the group
                       // but holds it. The Verify role is never changed here.
                       for (String role : teamSpeakManager.getInterface().getRoles().keySet()) {
                           Integer roleId = teamSpeakManager.getInterface().getRoles().get(role);
                           if (!role.equalsIgnoreCase("Verify")) {
                               // For skip-permission players, ignored ids the client holds are
                               // removed and ignored ids it lacks are left alone; ids not on the
                               // ignore list still sync normally.
                               if (block) {
                                   if (teamSpeakRoles.contains(roleId) && ignore.contains(roleId)) {
                                       toRemove.add(roleId);
                                       continue;
                                   }
                                   if (ignore.contains(roleId)) {
                                       continue;
                                   }
                               }
                               if (StringUtils.containsIgnoreCase(serverGroups, role)) {
                                   if (!teamSpeakRoles.contains(roleId)) {
                                       toAdd.add(roleId);
                                   }
                               } else {
                                   if (teamSpeakRoles.contains(roleId)) {
                                       toRemove.add(roleId);
                                   }
                               }
                           }
                       }
                       // Within each section only the first role the player has is kept. With
                       // Ranks VIP: 10, MVP: 11 and a player in both vip and mvp, 10 is added if
                       // missing, found becomes true, and 11 is removed if held. Roles before the
                       // first match are removed if held.
                       for (String groupName : teamSpeakManager.getInterface().getSubRoles().keySet()) {
                           boolean found = false;
                           for (String role : teamSpeakManager.getInterface().getSubRoles().get(groupName).keySet()) {
                               Integer roleId = teamSpeakManager.getInterface().getSubRoles().get(groupName).get(role);
                               if (block) {
                                   if (teamSpeakRoles.contains(roleId) && ignore.contains(roleId)) {
                                       toRemove.add(roleId);
                                       continue;
                                   }
                                   if (ignore.contains(roleId)) {
                                       continue;
                                   }
                               }
                               if (!found) {
                                   if (StringUtils.containsIgnoreCase(serverGroups, role)) {
                                       if (!teamSpeakRoles.contains(roleId)) {
                                           toAdd.add(roleId);
                                       }
                                       found = true;
                                   } else {
                                       if (teamSpeakRoles.contains(roleId)) {
                                           toRemove.add(roleId);
                                       }
                                   }
                               } else {
                                   if (teamSpeakRoles.contains(roleId)) {
                                       toRemove.add(roleId);
                                   }
                               }
                           }
                       }
                       // All additions are applied before any removals, one query call per group
                       // id.
                       for (Integer x : toAdd) {
                           bot.addClientToServerGroup(x, dbId);
                       }
                       for (Integer x : toRemove) {
                           bot.removeClientFromServerGroup(x, dbId);
                       }
                       return true;
                   }).exceptionally(ex -> {
                       ex.printStackTrace();
                       return false;
                   });
               } else {
                   // No link row exists: a client with no server groups is left unchanged, and
                   // otherwise every group id that appears in roles or in any subRoles section is
                   // removed.
                   Client client = bot.getClientByUId(uuid);
                   if (client.getServerGroups().length == 0) {
                       return;
                   } else {
                       // Built from this client's own groups on every check.
                       List<Integer> toRemoveFull = new ArrayList<>();
                       for (ServerGroup sg : bot.getServerGroupsByClientId(dbId)) {
                           if (teamSpeakManager.getInterface().getRoles().containsValue(sg.getId())) {
                               toRemoveFull.add(sg.getId());
                           } else {
                               for (String groupList : teamSpeakManager.getInterface().getSubRoles().keySet()) {
                                   for (Integer id : teamSpeakManager.getInterface().getSubRoles().get(groupList).values()) {
                                       if (id == sg.getId()) {
                                           toRemoveFull.add(sg.getId());
                                       }
                                   }
                               }
                           }
                       }
                       for (Integer group : toRemoveFull) {
                           bot.removeClientFromServerGroup(group, dbId);
                       }
                   }
               }
           } catch (Exception e)  {
               e.printStackTrace();
           }
        });
    }
}
