/*
 * Wraps a Discord bot connection and keeps guild roles in step with LuckPerms groups for linked
 * players. loadRoles and loadChannels read role and channel ids from the bots configuration.
 * checkGroup fetches a row from core.LinkDiscord and passes it to work, which loads the player's
 * LuckPerms user, decides which configured roles to add or remove, and applies the changes to the
 * guild member. Commands and events are registered both on the bot and in local lists so that
 * disconnect can undo them. runGroupSync schedules a periodic sweep through DiscordGroupSync.
 */
package cz.lorvivex.blibs.spigot.bots.discord.bot;

import com.google.common.collect.Maps;
import com.tjplaysnow.discord.object.Bot;
import com.tjplaysnow.discord.object.ProgramCommand;
import com.tjplaysnow.discord.object.ThreadHandle;

import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.BLibsAPI;
import cz.lorvivex.blibs.spigot.BLibsModules;
import cz.lorvivex.blibs.spigot.bots.LoadBots;
import cz.lorvivex.blibs.spigot.bots.discord.DiscordManager;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Role;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.data.DataType;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;
import net.luckperms.api.query.QueryOptions;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

public class DiscordBot {

    private final BLibsModules module;
    private final BLibs plugin;
    private final BLibsAPI api;
    private final LoadBots bots;

    private final String token;

    /**
     * Maps each configured role name to its Discord role id. Names are compared case-insensitively
     * with the player's group names, except Verify, which is skipped during syncing.
     */
    private final HashMap<String, Long> roles = Maps.newHashMap();
    /**
     * Maps each section name to an ordered map of role names to ids. Within one section, at most
     * one role is kept or granted: the first in map order whose name matches a group.
     */
    private final HashMap<String, HashMap<String, Long>> subRoles = Maps.newHashMap();
    /**
     * Role ids that get special handling for players carrying the sync-skip permission: those
     * players lose these roles, while other roles sync normally.
     */
    private final List<Long> ignoreRoles = new ArrayList<>();

    /**
     * Kept alongside the bot's own registrations so disconnect can remove exactly these.
     */
    private final List<Predicate> events = new ArrayList<>();
    private final List<ProgramCommand> commands = new ArrayList<>();

    public Bot bot;

    private BukkitRunnable groupSync = null;

    /**
     * Every configured role object, built on the first unlinked member who has roles and reused by
     * later calls.
     */
    private List<Role> toRemoveFull = null;

    private Long linkChannel;
    private Long infoChannel;

    public DiscordBot(BLibs plugin, BLibsAPI api, BLibsModules module, LoadBots bots, String token, String prefix) {
        this.module = module;
        this.api = api;
        this.plugin = plugin;
        this.bots = bots;

        this.token = token;
    }

    /**
     * Creates the bot from the stored token and attaches a ThreadHandle; any exception is printed
     * and reported as false instead of being thrown.
     */
    public Boolean connect() {
        try {
            this.bot = new Bot(token);

            bot.setBotThread(new ThreadHandle());

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void disconnect() {
        // A failed logout is ignored so commands, events and the sync task are still cleaned up
        // and bot is cleared.
        try {
            bot.logout();
        } catch (Exception ignored){}
        bot.getCommands().clear();
        commands.clear();
        try {
            if (!events.isEmpty()) {
                for (Predicate event : events) {
                    bot.removeEvent(event);
                }
                events.clear();
            }
        } catch (Exception ignored){}
        this.stopGroupSync();
        this.bot = null;
    }

    public void runGroupSync() {
        this.groupSync = new DiscordGroupSync(api, bots);
        // Times are in server ticks: at the nominal 20 ticks per second, 200 ticks is 10 seconds
        // before the first run and 54000 ticks is 45 minutes between runs. Each run executes off
        // the main thread.
        groupSync.runTaskTimerAsynchronously(plugin, 200L, 54000L);
    }

    public void stopGroupSync() {
        this.groupSync.cancel();
        this.groupSync = null;
    }

    public void setGame(String game) {
        this.bot.setGame(game);
    }

    public void addCommand(ProgramCommand programCommand) {
        bot.addCommand(programCommand);
        commands.add(programCommand);
    }

    public void addEvent(Predicate event) {
        bot.addEvent(event);
        events.add(event);
    }

    /**
     * Each key under Linkers.Discord.Settings.Roles becomes a single role or, when its value reads
     * as 0, a section of sub-roles. Ids are stored as strings and parsed with Long.parseLong, so a
     * non-numeric entry throws NumberFormatException.
     */
    public void loadRoles() {
        for (String role : module.getBots().getKeys("Linkers.Discord.Settings.Roles")) {
            // a value of 0 means the entry is a section of sub-roles rather than a single role id
            if (module.getBots().getLong("Linkers.Discord.Settings.Roles." + role) == 0 ) {
                // LinkedHashMap keeps the children in the order the config returns them, and that
                // order decides which sub-role wins in work.
                LinkedHashMap<String, Long> list = Maps.newLinkedHashMap();
                for (String r : module.getBots().getKeys("Linkers.Discord.Settings.Roles." + role)) {
                    list.put(r, Long.parseLong(module.getBots().getString("Linkers.Discord.Settings.Roles." + role + "." + r)));
                }
                subRoles.put(role, list);
            } else {
                roles.put(role, Long.parseLong(module.getBots().getString("Linkers.Discord.Settings.Roles." + role)));
            }
        }
        // Entries are appended to ignoreRoles without clearing earlier ones.
        for (String roleId : module.getBots().getStringList("Linkers.Discord.Settings.IgnoreRoles")) {
            ignoreRoles.add(Long.parseLong(roleId));
        }
    }

    public void loadChannels() {
        // Both settings must be present and numeric, because Long.parseLong throws
        // NumberFormatException otherwise, including for null.
        linkChannel = Long.parseLong(module.getBots().getString("Linkers.Discord.Settings.LinkChannel"));
        infoChannel = Long.parseLong(module.getBots().getString("Linkers.Discord.Settings.InfoChannel"));
    }

    public HashMap<String, Long> getRoles() {
        return roles;
    }

    public HashMap<String, HashMap<String, Long>> getSubRoles() {
        return subRoles;
    }

    public List<Long> getIgnoreRoles() {
        return ignoreRoles;
    }

    public Long getLinkChannelID() {
        return linkChannel;
    }

    public Long getInfoChannelID() {
        return infoChannel;
    }

    public Bot getBot() {
        return bot;
    }

    /**
     * Looks up the link row by player name when one is given, otherwise by the linked Discord id
     * in dbID; member is the guild member whose roles are changed.
     */
    public void checkGroup(String playername, Long dbID, Guild guild, Member member) {
        // Without a guild, a fixed guild id is resolved through the bot's client.
        if (guild == null) {
            guild = bot.getBot().getGuildById("316544770761687041");
        }
        // The lambdas need an effectively final copy because guild may be reassigned above.
        final Guild finalGuild = guild;
        if (playername != null) {
            api.getDatabaseHandler().getCoreDB().query("SELECT * FROM core.LinkDiscord WHERE name = ?", playername).thenAcceptAsync(rs -> work(rs, member, finalGuild));
        } else {
            api.getDatabaseHandler().getCoreDB().query("SELECT * FROM core.LinkDiscord WHERE id = ?", dbID).thenAcceptAsync(rs -> work(rs, member, finalGuild));
        }
    }

    /**
     * A row means a linked player whose roles are synced from LuckPerms; no row strips every
     * configured role from a member who holds any roles.
     */
    private void work(ResultSet rs, Member member, Guild guild){
        LuckPerms lp = LuckPermsProvider.get();
        DiscordManager discordManager = bots.getDiscordManager();
        try {
            if(rs.next()) {
                String name = rs.getString("name");
                // The user is loaded by the UUID of the offline player with the stored name, and
                // the rest runs once LuckPerms completes that load.
                CompletableFuture<User> userFuture = lp.getUserManager().loadUser(Bukkit.getOfflinePlayer(name).getUniqueId());
                userFuture.thenApply(user -> {
                    List<Long> discordRoles = new ArrayList<>();
                    List<String> serverGroups = new ArrayList<>();
                    boolean block = false;

                    Bukkit.getConsoleSender().sendMessage("§2Discord §f- §aChecking.. §e" + name);

                    // Only nodes stored directly on the user are read, so inherited groups do not
                    // count; a node group.vip contributes vip once.
                    for(Node node : user.getData(DataType.NORMAL).toCollection()){
                        String key = node.getKey();
                        if(key.startsWith("group.")) {
                            String group = key.replace("group.", "");
                            if (!serverGroups.contains(group)) {
                                serverGroups.add(group);
                            }
                        }
                    }

                    // Searches the inherited nodes for bcore.events.discord.sync.skip in any
                    // letter case; finding it sets block.
                    for(Node node : user.resolveInheritedNodes(QueryOptions.nonContextual())){
                        String key = node.getKey();
                        if(key.equalsIgnoreCase("bcore.events.discord.sync.skip")){
                            block = true;
                            break;
                        }
                    }

                    for(Role role : member.getRoles()) {
                        discordRoles.add(role.getIdLong());
                    }

                    List<Long> ignore = discordManager.getInterface().getIgnoreRoles();
                    List<Long> toAdd = new ArrayList<>();
                    List<Long> toRemove = new ArrayList<>();

                    // For each single role except Verify: if the group is present and the role is
                    // missing, it is added; if the group is absent and the role is held, it is
                    // removed. For example, with VIP=1 and Admin=2, groups [vip] and a member
                    // holding only 2, toAdd becomes [1] and toRemove [2].
                    for (String role : discordManager.getInterface().getRoles().keySet()){
                        Long roleId = discordManager.getInterface().getRoles().get(role);
                        if(role.equalsIgnoreCase("Verify")) continue;
                        // When block is set, an ignored role is removed if held and otherwise left
                        // alone, bypassing the normal rule; non-ignored roles still follow it.
                        if(block){
                            if(discordRoles.contains(roleId) && (ignore.contains(roleId))){
                                toRemove.add(roleId);
                                continue;
                            } else if(ignore.contains(roleId)) {
                                continue;
                            }
                        }

                        if(StringUtils.containsIgnoreCase(serverGroups, role)){
                            if(!discordRoles.contains(roleId)) {
                                toAdd.add(roleId);
                            }
                        } else {
                            if(discordRoles.contains(roleId)) {
                                toRemove.add(roleId);
                            }
                        }
                    }

                    // In each section, the first role whose name matches a group is kept or added,
                    // and every later role is removed if held, as are earlier non-matching ones.
                    // For example, with Legend=1, Hero=2, Member=3 and groups [hero, member], Hero
                    // stays while Legend and Member are removed if held.
                    for (String group : discordManager.getInterface().getSubRoles().keySet()){
                        boolean found = false;

                        for (String role : discordManager.getInterface().getSubRoles().get(group).keySet()){
                            Long roleId = discordManager.getInterface().getSubRoles().get(group).get(role);

                            if(block){
                                if(discordRoles.contains(roleId) && (ignore.contains(roleId))){
                                    toRemove.add(roleId);
                                    continue;
                                } else if(ignore.contains(roleId)) {
                                    continue;
                                }
                            }
                            if(!found){
                                if(StringUtils.containsIgnoreCase(serverGroups, role)){
                                    if(!discordRoles.contains(roleId)) {
                                        toAdd.add(roleId);
                                    }
                                    found = true;
                                } else {
                                    if(discordRoles.contains(roleId)) {
                                        toRemove.add(roleId);
                                    }
                                }
                            } else {
                                if(discordRoles.contains(roleId)) {
                                    toRemove.add(roleId);
                                }
                            }
                        }
                    }

                    // Additions run before removals, and each complete() waits for its Discord
                    // request before the next one starts.
                    for(Long roleId : toAdd){
                        guild.addRoleToMember(member, guild.getRoleById(roleId)).complete();
                    }

                    for(Long roleId : toRemove){
                        guild.removeRoleFromMember(member, guild.getRoleById(roleId)).complete();
                    }

                    // The future is not kept, so failures only show up through the printed stack
                    // trace.
                    return true;
                }).exceptionally(ex -> {
                    ex.printStackTrace();
                    return false;
                });
            } else {
                // A member with no roles needs no requests; otherwise every configured role,
                // including Verify when configured, is removed one request at a time.
                if(member.getRoles().size() != 0) {
                    // The list is resolved against the guild passed on this first call and is not
                    // rebuilt afterwards.
                    if(toRemoveFull == null) {
                        toRemoveFull = new ArrayList<>();
                        for(Long roleID : bots.getDiscordManager().getInterface().getRoles().values()){
                            toRemoveFull.add(guild.getRoleById(roleID));
                        }
                        for(String groupList : bots.getDiscordManager().getInterface().getSubRoles().keySet()){
                            for(Long id : bots.getDiscordManager().getInterface().getSubRoles().get(groupList).values()){
                                toRemoveFull.add(guild.getRoleById(id));
                            }
                        }
                    }
                    for(Role role : toRemoveFull){
                        guild.removeRoleFromMember(member, role).complete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
