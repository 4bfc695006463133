/*
 * Handles the in-game /discord command (aliases dc and dclink) for linking a Minecraft account to
 * Discord. With no arguments it looks the sender up in core.LinkDiscord and shows either the
 * linked Discord ID or a not-linked notice. The "link" subcommand shows a five-character code that
 * is also written to core.LinkCodes. "unlink" with a player name deletes that player's link row
 * and announces the removed id over Redis, while plain "unlink" only prints instructions. Lookups
 * return futures whose callbacks run asynchronously, so the command returns before any reply
 * reaches the sender.
 */
package cz.lorvivex.blibs.spigot.bots.discord;

import com.google.gson.JsonObject;

import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.spigot.BLibsAPI;
import cz.lorvivex.blibs.spigot.commands.LCommand;
import cz.lorvivex.blibs.spigot.utils.Utils;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class DiscordCommand implements LCommand {

    /**
     * Source of the core database handle and the Redis publisher used by the subcommands.
     */
    private final BLibsAPI api;

    public DiscordCommand(BLibsAPI api) {
        this.api = api;
    }

    @Override
    public String getLabel() {
        return "discord";
    }

    @Override
    public String getUsage() {
        return "/discord";
    }

    @Override
    public String getPermission() {
        // Base permission node; the subcommands append .link, .unlink and .unlink.others to it.
        return "bcore.command.discord";
    }

    @Override
    public String[] aliases() {
        return new String[]{"dc", "dclink"};
    }

    /**
     * Every path returns true, including unknown subcommands and failed permission checks, so a
     * false result is never reported.
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        // The no-argument form needs only the base permission; without it, control falls through
        // to the final return true.
        if(args.length == 0 && Utils.checkPerm(sender, getPermission())) {
            api.getDatabaseHandler().getCoreDB().query("SELECT * FROM core.LinkDiscord WHERE name = ?", sender.getName()).thenAcceptAsync(rs -> {
                // A fresh code is drawn before the lookup result is read, but it is only used in
                // the branch for senders without a link row.
                String code = StringUtils.alphaNumericString(5);
                try {
                    // No row for the sender's name means the account is not linked, and the reply
                    // points the player to /discord link.
                    if(!rs.next()){
                        message(sender);
                        sender.sendMessage("§7│   §f§l» §eUcet nepripojen. Pouzij §f/discord link");
                        sender.sendMessage("§7│");
                        sender.sendMessage("\u00a77\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
                        // With no column list, the values follow the table's column order: the
                        // literal tag dc, the code, the database's current time and the player
                        // name.
                        api.getDatabaseHandler().getCoreDB().update("INSERT INTO core.LinkCodes VALUES(?,?,NOW(),?)", "dc", code, sender.getName());
                    } else {
                        message(sender);
                        // The linked Discord ID is read from the column named string.
                        sender.sendMessage("§7│   §f§l» §eUcet pripojen Discord ID: §f" + rs.getString("string"));
                        sender.sendMessage("§7│");
                        sender.sendMessage("\u00a77\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            });
            return true;
        } else if(args.length > 0) {
            // Subcommand names are matched case-insensitively; anything unrecognised reaches
            // default and does nothing.
            switch (args[0].toLowerCase()) {
                case "link":
                    if (Utils.checkPerm(sender, getPermission() + ".link")) {
                        // Same lookup as the no-argument form, but an unlinked sender is shown the
                        // code with instructions, and a linked sender sees the existing ID
                        // instead.
                        api.getDatabaseHandler().getCoreDB().query("SELECT * FROM core.LinkDiscord WHERE name = ?", sender.getName()).thenAcceptAsync(rs -> {
                            String code = StringUtils.alphaNumericString(5);
                            try {
                                if (!rs.next()) {
                                    sender.sendMessage("");
                                    sender.sendMessage("§7┌───────┤ §6§lDiscord");
                                    sender.sendMessage("§7│");
                                    sender.sendMessage("§7│ §ePro dokonceni verifikace zajdi na nas Discord a zadej");
                                    sender.sendMessage("§7│   §eprikaz do mistnosti #propojeni, prosim.");
                                    // The 30-second limit in this text is not enforced in this
                                    // class; the stored row only carries its creation time.
                                    sender.sendMessage("§7│ §ePozor! Tento kod vyprsi za 30 sekund.");
                                    sender.sendMessage("§7│");
                                    sender.sendMessage("§7│ §6§lPrikaz");
                                    sender.sendMessage("§7│   §f§l» §e.link " + code);
                                    sender.sendMessage("§7│");
                                    sender.sendMessage("\u00a77\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
                                    // The code is stored after the message is sent, using the same
                                    // value order as the no-argument branch.
                                    api.getDatabaseHandler().getCoreDB().update("INSERT INTO core.LinkCodes VALUES(?,?,NOW(),?)", "dc", code, sender.getName());
                                } else {
                                    message(sender);
                                    sender.sendMessage("§7│   §f§l» §eUcet pripojen Discord ID: §f" + rs.getString("string"));
                                    sender.sendMessage("§7│");
                                    sender.sendMessage("\u00a77\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                    return true;
                case "unlink":
                    // A second argument names the player whose link is removed and needs the
                    // .unlink.others permission; without one, the sender only sees instructions.
                    if (args.length > 1) {
                        if (Utils.checkPerm(sender, getPermission() + ".unlink.others")) {
                            api.getDatabaseHandler().getCoreDB().query("SELECT * FROM core.LinkDiscord WHERE name = ?", args[1]).thenAcceptAsync(rs -> {
                                try {
                                    if (rs.next()) {
                                        api.getDatabaseHandler().getCoreDB().update("DELETE FROM core.LinkDiscord WHERE name = ?", args[1]);
                                        JsonObject json = new JsonObject();
                                        // The id and name used for the Redis message and the
                                        // notice come from the row the select returned.
                                        json.addProperty("dc-unlink", rs.getString("id"));
                                        // Subscribers of the BasicCore-Spigot channel receive a
                                        // JSON object whose dc-unlink key holds the removed row's
                                        // id.
                                        api.getRedisHandler().publish("BasicCore-Spigot", json);
                                        sender.sendMessage("§c§lServer §8§l» §7Zrusil jsi dc propojeni hraci §e" + rs.getString("name") + "§7.");
                                    } else {
                                        sender.sendMessage("§c§lServer §8§l» §7Tento hrac nema propojen discord ucet.");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    } else {
                        if (Utils.checkPerm(sender, getPermission() + ".unlink")) {
                            sender.sendMessage("");
                            sender.sendMessage("§7┌───────┤ §6§lDiscord");
                            sender.sendMessage("§7│");
                            sender.sendMessage("§7│ §eDiscord lze unlinknout prikazem §6!unlink §ena");
                            sender.sendMessage("§7│   §ediscordu v roomce §6Propojeni§e.");
                            sender.sendMessage("§7│");
                            sender.sendMessage("\u00a77\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
                        }
                        return true;
                    }
                    // After the asynchronous unlink has been started, control leaves the switch
                    // and reaches the final return true.
                    break;
                default:
                    return true;
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        return null;
    }

    /**
     * Prints the blank line, header and invitation shared by the status replies, ending with the
     * Status heading; callers follow it with the status line and the closing border.
     */
    private void message(@NotNull CommandSender sender){
        sender.sendMessage("");
        sender.sendMessage("§7┌───────┤ §6§lDiscord");
        sender.sendMessage("§7│");
        sender.sendMessage("§7│ §eStan se soucasti nasi Discord komunity a poznej nove hrace.");
        sender.sendMessage("§7│ §ePripoj se pomoci odkazu §fhttps://discord.example");
        sender.sendMessage("§7│");
        sender.sendMessage("§7│ §6§lStatus");
    }
}
