/*
 * Builds the webhook helper unconditionally and the Discord bot only when Linkers.Discord.Enabled
 * is true in the bots configuration, then exposes both through getters.
 */
package cz.lorvivex.blibs.spigot.bots.discord;

import cz.lorvivex.blibs.spigot.BLibs;
import cz.lorvivex.blibs.spigot.BLibsAPI;
import cz.lorvivex.blibs.spigot.BLibsModules;
import cz.lorvivex.blibs.spigot.bots.LoadBots;
import cz.lorvivex.blibs.spigot.bots.discord.bot.DiscordBot;

public class DiscordManager {

    private final Webhook webhook;
    private final DiscordBot discordBot;

    public DiscordManager(BLibs plugin, BLibsAPI api, BLibsModules module, LoadBots bots, String token, String prefix) {
        this.webhook = new Webhook(module);

        if(module.getBots().getBoolean("Linkers.Discord.Enabled")) {
            this.discordBot = new DiscordBot(plugin, api, module, bots, token, prefix);
        } else {
            this.discordBot = null;
        }
    }

    /**
     * Returns null when the Discord linker is disabled, so callers must check before use.
     */
    public DiscordBot getInterface() {
        return this.discordBot;
    }

    public Webhook getWebhook() {
        return this.webhook;
    }

}
