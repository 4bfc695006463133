/*
 * Periodic task that walks every member of a fixed guild holding the role configured as Verify and
 * asks the bot to resync that member's roles. Each checkGroup call starts an asynchronous lookup
 * by the member's Discord id, so run returns before the syncs finish.
 */
package cz.lorvivex.blibs.spigot.bots.discord.bot;

import com.google.common.collect.Lists;
import com.tjplaysnow.discord.object.Bot;

import cz.lorvivex.blibs.spigot.BLibsAPI;
import cz.lorvivex.blibs.spigot.bots.LoadBots;
import cz.lorvivex.blibs.spigot.bots.discord.DiscordManager;

import java.util.List;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

public class DiscordGroupSync extends BukkitRunnable {

    private final LoadBots module;
    private final BLibsAPI api;

    public DiscordGroupSync(BLibsAPI api, LoadBots module){
        this.module = module;
        this.api = api;
    }

    public void run() {
        DiscordManager discordManager = module.getDiscordManager();
        Bot bot = discordManager.getInterface().getBot();
        Guild guild = bot.getBot().getGuildById("316544770761687041");
        List<Member> members = Lists.newArrayList(guild.getMembersWithRoles(guild.getRoleById(discordManager.getInterface().getRoles().get("Verify"))));
        Bukkit.getConsoleSender().sendMessage(" ");
        for (Member member : members) {
            // If the core database handle is absent, the whole run stops, and the remaining
            // members wait for the next scheduled run.
            if (api.getDatabaseHandler().getCoreDB() == null) {
                return;
            }
            discordManager.getInterface().checkGroup(null, member.getUser().getIdLong(), guild, member);
        }
    }

}
