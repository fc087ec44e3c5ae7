/*
 * Loads the experience catalog from the platform over HTTP and turns the JSON into immutable
 * Experience records, one for each entry that has a usable Java host and port. fetch sends the
 * request on the shared HttpClient and rejects any answer that is not 200. As a side effect it
 * stores the Java lobby address in the static volatile lobbyHost and lobbyPort, then passes the
 * experiences array to parse. fromServers builds the same records from the local MenuConfig
 * servers, and download fetches raw bytes such as the logos that ExperienceIcons decodes. Every
 * failure completes the returned future exceptionally.
 */
package fr.lorvezo.mod.client.menu;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lorvezo.mod.JanusMod;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Récupère le catalogue des expériences auprès de la plateforme
 * ({@code GET /api/experiences}).
 */
public final class ExperienceList {

    /** Une expérience du catalogue, telle que l'API la décrit. */
    public record Experience(
            String slug,
            String name,
            String tagline,
            String description,
            int color,
            List<String> tags,
            String status,        // "online" | "offline" | "unknown"
            int players,
            int maxPlayers,
            String host,
            int port,
            String icon,          // URL du logo (ou null)
            String banner,        // URL de la bannière (ou null)
            boolean lobby,
            boolean solo,
            long releaseAt) {     // 0 = déjà sortie ; sinon date de sortie (ms epoch)

        /**
         * Joins host and port with a colon, for example host play and port 25570 give play:25570.
         */
        public String address() {
            return host + ":" + port;
        }

        /** À paraître : la sortie est dans le futur. */
        public boolean upcoming() {
            // Checked against the clock on every call, so an experience stops being upcoming once
            // its release time has passed, with no reload needed. A releaseAt of 0 is never
            // upcoming.
            return releaseAt > System.currentTimeMillis();
        }

        public boolean online() {
            // Only the exact string online counts. The unknown status set by fromServers and the
            // offline status both give false.
            return "online".equals(status);
        }
    }

    /**
     * Shared by fetch and download. The 6 s connect timeout applies to every request, in addition
     * to each request's own total timeout.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(6))
            .build();

    /** Adresse du lobby Java, si la plateforme la fournit. */
    public static volatile String lobbyHost;
    /**
     * lobbyHost and lobbyPort are written on the HTTP completion thread inside fetch, which is why
     * they are volatile. They keep their last values when a later answer carries no lobbyJava
     * port.
     */
    public static volatile int lobbyPort;

    private ExperienceList() {}

    /** Charge le catalogue de façon asynchrone. Complète exceptionnellement si injoignable. */
    public static CompletableFuture<List<Experience>> fetch(String platformUrl) {
        // The regex removes every trailing slash, so a base URL that ends in two slashes still
        // gets exactly one slash before api/experiences.
        String url = platformUrl.replaceAll("/+$", "") + "/api/experiences";
        HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(8))
                .header("User-Agent", "JanusMod/" + JanusMod.version())
                .GET()
                .build();

        return HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                .thenApply(res -> {
                    // Throwing inside thenApply completes the returned future exceptionally. A
                    // JSON parse error, or a value of the wrong type, fails the future in the same
                    // way.
                    if (res.statusCode() != 200) {
                        throw new IllegalStateException("HTTP " + res.statusCode());
                    }
                    JsonObject root = JsonParser.parseString(res.body()).getAsJsonObject();
                    JsonObject platform = root.has("platform") && root.get("platform").isJsonObject()
                            ? root.getAsJsonObject("platform") : null;
                    JsonObject lj = platform != null && platform.has("lobbyJava") && platform.get("lobbyJava").isJsonObject()
                            ? platform.getAsJsonObject("lobbyJava") : null;
                    // The lobby fields are updated only when lobbyJava has a port. If the host is
                    // missing, lobbyHost becomes the empty string.
                    if (lj != null && lj.has("port")) {
                        lobbyHost = str(lj, "host", "");
                        lobbyPort = lj.get("port").getAsInt();
                    }
                    // A missing experiences key gives null here, and parse turns that into an
                    // empty list.
                    return parse(root.getAsJsonArray("experiences"));
                });
    }

    static List<Experience> parse(JsonArray arr) {
        List<Experience> out = new ArrayList<>();
        if (arr == null) return out;

        for (JsonElement e : arr) {
            if (!e.isJsonObject()) continue;
            JsonObject o = e.getAsJsonObject();
            JsonObject java = o.has("java") && o.get("java").isJsonObject()
                    ? o.getAsJsonObject("java") : new JsonObject();

            String host = str(java, "host", "");
            int port = java.has("port") ? java.get("port").getAsInt() : 0;
            // Une expérience sans serveur Java exploitable n'a pas de carte.
            if (host.isBlank() || port <= 0) continue;

            List<String> tags = new ArrayList<>();
            if (o.has("tags") && o.get("tags").isJsonArray()) {
                // Each tag must be a JSON primitive. getAsString on anything else throws, which
                // fails the whole parse.
                for (JsonElement t : o.getAsJsonArray("tags")) tags.add(t.getAsString());
            }

            // Missing fields take defaults: name ?, status offline, color #2dd4bf through
            // MenuConfig.parseColor, player counts 0, and icon and banner null. Through str, an
            // explicit JSON null counts as missing.
            out.add(new Experience(
                    str(o, "slug", ""),
                    str(o, "name", "?"),
                    str(o, "tagline", ""),
                    str(o, "description", ""),
                    MenuConfig.parseColor(str(o, "color", "#2dd4bf")),
                    List.copyOf(tags),
                    str(o, "status", "offline"),
                    o.has("players") ? o.get("players").getAsInt() : 0,
                    o.has("maxPlayers") ? o.get("maxPlayers").getAsInt() : 0,
                    host,
                    port,
                    str(o, "icon", null),
                    str(o, "banner", null),
                    o.has("lobby") && o.get("lobby").getAsBoolean(),
                    // Faux tant que la plateforme n'annonce pas le mode solo.
                    o.has("modes") && o.get("modes").isJsonObject()
                            && o.getAsJsonObject("modes").has("solo")
                            && o.getAsJsonObject("modes").get("solo").getAsBoolean(),
                    instant(str(o, "releaseAt", null))));
        }
        return out;
    }

    /**
     * Repli : serveurs de la configuration locale mis au format commun.
     */
    static List<Experience> fromServers(List<MenuConfig.Server> servers) {
        List<Experience> out = new ArrayList<>();
        for (MenuConfig.Server s : servers) {
            String addr = s.address();
            // lastIndexOf finds the port separator, so play:25570 gives host play and port 25570.
            // With no colon, or a colon at index 0, the whole address becomes the host and the
            // port stays 25565.
            int colon = addr.lastIndexOf(':');
            String host = colon > 0 ? addr.substring(0, colon) : addr;
            int port = 25565;
            if (colon > 0) {
                // A port that is not a number, as in play:abc, keeps host play and falls back to
                // 25565 rather than failing the whole list.
                try { port = Integer.parseInt(addr.substring(colon + 1)); }
                catch (NumberFormatException ignored) {}
            }
            out.add(new Experience(
                    s.slug(), s.name(), s.tagline(), "", s.color(), List.of(),
                    // Catalogue local : l'état de la plateforme n'est pas connu.
                    "unknown", 0, 0, host, port, null, null, false, false, 0L));
        }
        return out;
    }

    private static long instant(String iso) {
        // Returns 0 for a missing or blank date, which upcoming treats as already released.
        if (iso == null || iso.isBlank()) return 0L;
        try {
            // Instant.parse accepts only an ISO-8601 instant. Any other text lands in the catch
            // below.
            return java.time.Instant.parse(iso).toEpochMilli();
        } catch (RuntimeException e) {
            return 0L; // date illisible = on l'affiche comme disponible
        }
    }

    private static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        // An absent key and an explicit JSON null both return def, so callers can pass null as def
        // for optional URLs.
        return e != null && !e.isJsonNull() ? e.getAsString() : def;
    }

    /** Télécharge une ressource (logo…) sur le réseau. */
    static CompletableFuture<byte[]> download(String url) {
        HttpRequest req;
        try {
            req = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(10))
                    .header("User-Agent", "JanusMod/" + JanusMod.version())
                    .GET()
                    .build();
        } catch (IllegalArgumentException e) {
            return CompletableFuture.failedFuture(e); // adresse illisible ou pas en http(s)
        }
        // Unlike fetch, the body is kept as raw bytes and the total timeout is 10 s. A status
        // other than 200, or an address that is no http(s) URL, fails the future in the same way.
        return HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofByteArray())
                .thenApply(res -> {
                    if (res.statusCode() != 200) {
                        throw new IllegalStateException("HTTP " + res.statusCode());
                    }
                    return res.body();
                });
    }
}
