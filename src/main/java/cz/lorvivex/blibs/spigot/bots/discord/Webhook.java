/*
 * Reads the webhook URL once, when the object is built, so a changed config needs a new Webhook.
 * Each send builds a fresh HttpClient and blocks the calling thread until Discord answers or five
 * seconds pass.
 */
package cz.lorvivex.blibs.spigot.bots.discord;

import com.google.gson.JsonObject;

import cz.lorvivex.blibs.spigot.BLibsModules;
import cz.lorvivex.blibs.spigot.utils.RefBukkit;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.bukkit.Bukkit;

/**
 * Posts the server's start and stop to the Discord webhook URL Linkers.Discord.Webhook of the bots
 * config. An empty URL sends nothing; a failed post is only logged.
 */
public class Webhook {

    private final String url;

    public Webhook(BLibsModules module) {
        // A missing key falls back to the default, which send takes to mean that no webhook is
        // set.
        this.url = module.getBots().getString("Linkers.Discord.Webhook", "");
    }

    public void sendStartup() {
        send("Server **" + RefBukkit.getServerName() + "** byl spuštěn.");
    }

    public void sendShutdown() {
        send("Server **" + RefBukkit.getServerName() + "** byl vypnut.");
    }

    private void send(String content) {
        if (url.isEmpty()) return;
        JsonObject json = new JsonObject();
        json.addProperty("content", content);
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(5))
                    .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json.toString())).build();
            // The response body is discarded and only the status is checked: 2xx passes silently,
            // and 300 or above is logged as a warning.
            int status = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
            if (status >= 300) Bukkit.getLogger().warning("Discord webhook answered " + status);
        } catch (Exception e) {
            Bukkit.getLogger().warning("Discord webhook failed: " + e);
        }
    }
}
