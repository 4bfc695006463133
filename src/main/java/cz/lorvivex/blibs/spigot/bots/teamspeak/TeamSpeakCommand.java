/*
 * In-game command /teamspeak that shows and manages a player's TeamSpeak link in
 * core.LinkTeamSpeak, keyed by player name. With no arguments it shows the link status. "link"
 * issues a 5-character code into core.LinkCodes, and "unlink" followed by a name removes another
 * player's link and publishes a notice over Redis. "unlink" alone only explains how to unlink from
 * TeamSpeak. Database lookups finish asynchronously, and their messages are sent from the
 * callbacks.
 */
package cz.lorvivex.blibs.spigot.bots.teamspeak;

import com.google.gson.JsonObject;

import cz.lorvivex.blibs.shared.utils.StringUtils;
import cz.lorvivex.blibs.spigot.BLibsAPI;
import cz.lorvivex.blibs.spigot.commands.LCommand;
import cz.lorvivex.blibs.spigot.utils.Utils;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class TeamSpeakCommand implements LCommand {
    private final BLibsAPI api;

    public TeamSpeakCommand(BLibsAPI api) {
        this.api = api;
    }

    @Override
    public String getLabel() {
        return "teamspeak";
    }

    @Override
    public String getUsage() {
        return "/teamspeak";
    }

    @Override
    public String getPermission() {
        return "bcore.command.teamspeak";
    }

    @Override
    public String[] aliases() {
        return new String[]{"tslink", "ts3link", "ts3"};
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String s, String[] args) {
        // The bare command needs only the base permission. Without it, control drops past the
        // subcommand block and returns true with no message.
        if (args.length == 0 && Utils.checkPerm(sender, getPermission())) {
            // Returns before the query finishes. The status box is sent from the callback, and a
            // query error is only printed.
            this.api.getDatabaseHandler().getCoreDB().query("SELECT * FROM core.LinkTeamSpeak WHERE name = ?", sender.getName()).thenAcceptAsync(rs -> {
                try {
                    // No row means the player is not linked; otherwise the stored uuid is shown.
                    if (!rs.next()) {
                        sender.sendMessage("");
                        sender.sendMessage("§7┌───────┤ §6§lTeamSpeak Link");
                        sender.sendMessage("§7│");
                        sender.sendMessage("§7│ §eChces si pri hrani popovidat se svymi kamarady?");
                        sender.sendMessage("§7│ §ePripoj se na nase TS3 pomoci IP §fts3.example");
                        sender.sendMessage("§7│");
                        sender.sendMessage("§7│ §6§lStatus");
                        sender.sendMessage("§7│   §f§l» §eUcet nepripojen. Pouzij §f/ts3 link");
                        sender.sendMessage("§7│");
                        sender.sendMessage("§7└──────────────────────────");
                    } else {
                        sender.sendMessage("");
                        sender.sendMessage("§7┌───────┤ §6§lTeamSpeak");
                        sender.sendMessage("§7│");
                        sender.sendMessage("§7│ §eChces si pri hrani popovidat se svymi kamarady?");
                        sender.sendMessage("§7│ §ePripoj se na nase TS3 pomoci IP §fts3.example");
                        sender.sendMessage("§7│");
                        sender.sendMessage("§7│ §6§lStatus");
                        sender.sendMessage("§7│   §f§l» §eUcet propojen. UUID: §f" + rs.getString("uuid"));
                        sender.sendMessage("§7│");
                        sender.sendMessage("§7└──────────────────────────");
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            });
            return true;
        }
        if (args.length >= 1) {
            switch (args[0].toLowerCase()) {
                case "link":
                    // Needs the base permission plus ".link"; without it nothing is sent, but the
                    // command still returns true.
                    if (Utils.checkPerm(sender, getPermission() + ".link")) {
                        this.api.getDatabaseHandler().getCoreDB().query("SELECT * FROM core.LinkTeamSpeak WHERE name = ?", sender.getName()).thenAcceptAsync(rs -> {
                            // A fresh code is drawn even for an already linked player, where it is
                            // simply discarded.
                            String code = StringUtils.alphaNumericString(5);

                            try {
                                // Only an unlinked player gets a code; a linked player sees the
                                // status box instead.
                                if (!rs.next()) {
                                    sender.sendMessage("");
                                    sender.sendMessage("§7┌───────┤ §6§lTeamSpeak Link");
                                    sender.sendMessage("§7│");
                                    sender.sendMessage("§7│ §ePro dokonceni verifikace zajdi na nase TS3 a pripoj se do");
                                    sender.sendMessage("§7│   §emistnosti s nazvem \"TS3 LINK\", zde napis prikaz s kodem.");
                                    // This line only informs the player; nothing in this command
                                    // expires or checks the code.
                                    sender.sendMessage("§7│ §ePozor! Tento kod vyprsi za 30 sekund!");
                                    sender.sendMessage("§7│");
                                    sender.sendMessage("§7│ §6§lPrikaz");
                                    sender.sendMessage("§7│   §f§l» §e.link " + code);
                                    sender.sendMessage("§7│");
                                    sender.sendMessage("§7└──────────────────────────");

                                    // The values are service "ts3", the code, the database's NOW()
                                    // and the player name, given by position, so their order must
                                    // match the table's columns. The insert is not awaited, and
                                    // each repeated call adds another row without removing earlier
                                    // codes.
                                    api.getDatabaseHandler().getCoreDB().update("INSERT INTO core.LinkCodes VALUES(?,?,NOW(),?)", "ts3", code, sender.getName());
                                } else {
                                    sender.sendMessage("");
                                    sender.sendMessage("§7┌───────┤ §6§lTeamSpeak");
                                    sender.sendMessage("§7│");
                                    sender.sendMessage("§7│ §eChces si pri hrani popovidat se svymi kamarady?");
                                    sender.sendMessage("§7│ §ePripoj se na nase TS3 pomoci IP §fts3.example");
                                    sender.sendMessage("§7│");
                                    sender.sendMessage("§7│ §6§lStatus");
                                    sender.sendMessage("§7│   §f§l» §eUcet propojen. UUID: §f" + rs.getString("uuid"));
                                    sender.sendMessage("§7│");
                                    sender.sendMessage("§7└──────────────────────────");
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        });
                    }
                    return true;
                case "unlink":
                    // A second argument names the target player and needs ".unlink.others";
                    // without that permission nothing is sent.
                    if (args.length > 1) {
                        if (Utils.checkPerm(sender, getPermission() + ".unlink.others")) {
                            this.api.getDatabaseHandler().getCoreDB().query("SELECT * FROM core.LinkTeamSpeak WHERE name = ?", args[1]).thenAcceptAsync(rs -> {
                                try {
                                    if (rs.next()) {
                                        // The delete is not awaited. The id and name used below
                                        // come from the row that was already fetched.
                                        this.api.getDatabaseHandler().getCoreDB().update("DELETE FROM core.LinkTeamSpeak WHERE name = ?", args[1]);

                                        // Publishes on "BasicCore-Spigot" a JSON object holding
                                        // the stored id under "ts3-unlink", e.g.
                                        // {"ts3-unlink":"42"}.
                                        JsonObject json = new JsonObject();
                                        json.addProperty("ts3-unlink", rs.getString("id"));
                                        this.api.getRedisHandler().publish("BasicCore-Spigot", json);
                                        sender.sendMessage("§c§lServer §8§l» §7Zrusil jsi ts3 propojeni hraci §e" + rs.getString("name") + "§7.");
                                    } else {
                                        sender.sendMessage("§c§lServer §8§l» §7Tento hrac nema propojen teamspeak ucet.");
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            });
                        }
                    } else {
                        // A player cannot unlink themselves from the game here. With ".unlink"
                        // they are only told to use .unlink in the TeamSpeak link room.
                        if (Utils.checkPerm(sender, getPermission() + ".unlink")) {
                            sender.sendMessage("");
                            sender.sendMessage("§7┌───────┤ §6§lTeamSpeak");
                            sender.sendMessage("§7│");
                            sender.sendMessage("§7│ §eTeamSpeak lze unlinknout prikazem §6.unlink §ena");
                            sender.sendMessage("§7│   §eteamspeaku v roomce §6Ts3 Link§e.");
                            sender.sendMessage("§7│");
                            sender.sendMessage("§7└──────────────────────────");
                        }
                    }
                    return true;
            }
        }
        // Reached for an unknown subcommand, or for no arguments without the base permission; both
        // end silently.
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String s, @NotNull String[] strings) {
        // Returning null lets Bukkit fall back to its default completion of online player names.
        return null;
    }
}
